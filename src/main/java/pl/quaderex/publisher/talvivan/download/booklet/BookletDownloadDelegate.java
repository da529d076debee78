/*
 * Contract for fetching a booklet, saving its page and active-element images, and checking the
 * server for a changed copy; parsers call back through it.
 */
package pl.quaderex.publisher.talvivan.download.booklet;

import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.objects.Booklet;

public interface BookletDownloadDelegate {

    public Object obtainBooklet(LibraryItem item);

    public String wrapBooklet(String entity);

    public boolean downloadPage(String path, String itemId);

    public void downloadActiveElementsImages(Booklet booklet) throws Exception;

    public Booklet getBookletIfNewer(String requestUri);

}
