/*
 * Declares operations for parsing a string into a booklet, checking it, and downloading its pages
 * for a library item.
 */
package pl.quaderex.publisher.talvivan.download.booklet;

import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.objects.Booklet;

public interface BookletParser {

    public Booklet parseBooklet(String input);

    public boolean isValidBooklet(Booklet booklet);

    public boolean downloadPages(final LibraryItem item, final Booklet booklet);

    public boolean isFragment(Booklet booklet);

}
