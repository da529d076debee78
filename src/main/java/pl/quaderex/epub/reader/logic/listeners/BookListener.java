/*
 * Callback that receives either a finished Book or the exception that stopped it.
 */
package pl.quaderex.epub.reader.logic.listeners;

import pl.quaderex.epub.reader.Book;

public interface BookListener {
	void onBookReady(Book book);
	void onError(Exception e);
}
