/*
 * Checks ContentDownloadUtils.obtainBooklet under Robolectric. For a LibraryItem whose
 * ContentSource names a booklet, the booklet is fetched from PublisherServer, and its sub-issue,
 * pages, demo pages, elements, style and content files are stored through Dao. The item then
 * records the booklet id. When the server has no such booklet, nothing is stored and
 * BookletUtils.withTalviVanFix answers false for the item.
 */
package pl.quaderex.publisher.talvivan.download.booklet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.objects.Style;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.model.ContentSource;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.ui.util.IPageLoaderItem;
import publisherserver.PublisherServer;

/** A booklet downloaded from the server stand-in into the booklet database; a failed one is not downloaded. */
@RunWith(RobolectricTestRunner.class)
public class BookletDownloadTest {

    @Before
    public void startServer() {
        // Started before every test in this class, rather than once for the class.
        PublisherServer.start();
    }

    private LibraryItem item(int apiId, int bookletId) {
        // Saves a paid LibraryItem whose content source points at a booklet; the api id and the
        // booklet id are separate numbers, e.g. api 501 with booklet 7.
        ContentSource source = new ContentSource();
        source.setBookletId(bookletId);
        LibraryItem item = new LibraryItem();
        item.setApiId(apiId);
        item.setIsFree(false);
        item.setContentSource(source);
        item.save();
        return item;
    }

    @Test
    public void downloadStoresBookletPagesElementsAndStyle() {
        LibraryItem item = item(501, 7);
        assertNotNull(ContentDownloadUtils.obtainBooklet(item));

        Dao dao = Dao.getInstance(QuadeRexApp.getContext());
        Booklet booklet = dao.getBookletById(7);
        // The first sub-issue of booklet 7, whose pages, demo pages and elements are read below.
        SubIssue main = booklet.getmSubIssuesList().get(0);
        List<IPageLoaderItem> pages = dao.getPageList(main);
        // The second page of that sub-issue has id 7102.
        assertEquals("7102", pages.get(1).getPageLoaderItemId());
        assertEquals(1, dao.getDemoPageList(main).size());
        assertEquals(3, dao.getElementsForCC(main).size());
        assertEquals("Where to go", dao.getElement("7202").getName2());
        Style style = new Style();
        style.setBookletId(booklet.getIssueId());
        assertTrue(((Style) dao.selectObjectWithId(style)).getContentStyle().startsWith("h1"));
        // Gallery elements are looked up by the given path, and the content file of the second one
        // must exist under booklet 7's folder.
        List<IPageLoaderItem> gallery = dao.getListOfElementsGallery("null/71/7203");
        assertTrue(new File(ContentDownloadUtils.getBookletContentItemPath("7", gallery.get(1).getPageLoaderItemId())).isFile());
        assertTrue(new File(ContentDownloadUtils.getBookletContentItemPath("7", "7201")).isFile());
        // The item saved with api id 501 now records booklet 7.
        assertEquals(7, LibraryItem.findByApiId(501).getBooklet());
    }

    @Test
    public void serverErrorLeavesItemNotDownloaded() {
        // no booklet 99 on the server
        assertNull(ContentDownloadUtils.obtainBooklet(item(503, 99)));
        // The failed fetch leaves no booklet 99 in the Dao.
        assertNull(Dao.getInstance(QuadeRexApp.getContext()).getBookletById(99));
        assertFalse(BookletUtils.withTalviVanFix(503, false));
    }
}
