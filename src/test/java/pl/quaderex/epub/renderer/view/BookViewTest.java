/*
 * Drives BookView under Robolectric without a browser engine: ShadowWebView records what the view
 * loads, and the tests play the page's script by firing onPageFinished and calling the JSReceiver
 * registered as "Android". Books come from TestEpub, and TestEpub.PageRecorder captures the page
 * counts and positions BookView reports.
 */
package pl.quaderex.epub.renderer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import pl.branerix.epub.R;
import pl.quaderex.epub.TestEpub;
import pl.quaderex.epub.reader.Book;
import pl.quaderex.epub.reader.logic.exceptions.InvalidBookFileException;
import pl.quaderex.epub.reader.model.opf.Itemref;
import pl.quaderex.epub.renderer.Settings;
import pl.quaderex.epub.renderer.logic.JSReceiver;

@RunWith(RobolectricTestRunner.class)
public class BookViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensTheBookCountsPagesAndTurnsThemAcrossChapterEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Book book = TestEpub.open(activity, TestEpub.make(tmp.newFile("lanterns.epub"), "application/epub+zip"));
        assertEquals(2, book.opf.spine.items.size());
        assertEquals(2, book.ncx.navMap.size());

        final int[] widthRequests = {0};
        // Counts requests for a chapter's document width, to show that exactly one is made per
        // chapter.
        final BookView view = new BookView(activity, null) {
            @Override
            public void loadUrl(String url) {
                super.loadUrl(url);
                widthRequests[0] += url.contains("Android.setDocumentWidth") ? 1 : 0;
            }
        };
        activity.setContentView(view);
        Settings settings = new Settings();
        settings.fontFamily = "font-family: serif; font-style: normal;";
        view.setSettings(settings);
        final TestEpub.PageRecorder listener = new TestEpub.PageRecorder();
        view.setBook(book, listener);
        final ShadowWebView web = shadowOf(view);
        // Before any chapter, the view loads the blank page from the html_initial resource.
        assertEquals(activity.getString(R.string.html_initial), web.getLastLoadData().data);

        // the page's part: the blank page reports its width, then each chapter its document width
        JSReceiver page = (JSReceiver) web.getJavascriptInterface("Android");
        web.getWebViewClient().onPageFinished(view, web.getLastLoadData().data);
        assertTrue(web.getLastLoadedUrl().contains("Android.setPageWidth(window.innerWidth)"));
        page.setPageWidth(1000);
        // Chapter one is 2500 wide and chapter two 1000, so with pages 1000 wide they give 3 pages
        // and 1 page, 4 in all.
        int[] widths = {2500, 1000};
        for (int i = 0; i < 2; i++) {
            // Twenty characters from each chapter's body show which chapter the view has loaded.
            final String text = TestEpub.CHAPTERS[i].substring(40, 60);
            TestEpub.waitFor(() -> web.getLastLoadDataWithBaseURL() != null
                    && web.getLastLoadDataWithBaseURL().data.contains(text));
            web.getWebViewClient().onPageFinished(view, web.getLastLoadDataWithBaseURL().baseUrl);
            assertTrue(web.getLastLoadedUrl().contains("Android.setDocumentWidth(maxWidth)"));
            assertEquals(i + 1, widthRequests[0]);
            page.setDocumentWidth(widths[i]);
        }
        TestEpub.waitFor(() -> listener.pageInfo != null);
        // The document widths come back as one string, each followed by a comma.
        assertEquals("2500,1000,", listener.pageInfo);

        // then the first chapter is shown, with the style and the script before </head>
        ShadowWebView.LoadDataWithBaseURL html = web.getLastLoadDataWithBaseURL();
        assertTrue(html.data.startsWith("<html><head><title>One</title><style type='text/css'>"));
        assertTrue(html.data.contains("column-width: 1000px;\n  font-size: 100%; line-height: calc(1.2em + 0.3em); "
                + "font-family: serif; font-style: normal; }\nhtml, body { background-color: #FFFFFF; color: #000000; }"));
        assertTrue(html.data.contains("Android.documentReady();\n});\n</script></head>"));
        // The base URL is the chapter's folder inside the unpacked book, so the chapter's relative
        // links resolve.
        assertTrue(html.baseUrl.startsWith("file://" + book.getContentsDirectory()) && html.baseUrl.endsWith("/text/"));
        page.documentReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.loaded);
        // Pages are numbered from 0 across the whole book, out of the 4 counted above.
        assertEquals("0/4", listener.page);

        view.nextPage();
        view.nextPage();
        shadowOf(Looper.getMainLooper()).idle();
        // Inside a chapter, a page turn asks the page script to scroll sideways one page width per
        // page: page 2 sits at 2 × 1000.
        assertEquals("javascript:setHorizontalScrollPosition(2000)", web.getLastLoadedUrl());
        assertEquals("2/4", listener.page);
        view.nextPage();
        shadowOf(Looper.getMainLooper()).idle();
        // Past chapter one's third page, the next chapter is loaded and its first page is page 3.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("second Lantern"));
        assertEquals("3/4", listener.page);
        view.nextPage();
        // On the last page nextPage changes nothing.
        assertEquals("3/4", listener.page);

        // back across the chapter end lands on the last page of chapter one
        view.previousPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("first lantern"));
        assertEquals("2/4", listener.page);
        view.nextPage();
        assertEquals("3/4", listener.page);
    }

    @Test
    public void theTableOfContentsAndPercentsReachPagesCountedChapterByChapter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Book book = TestEpub.open(activity, TestEpub.make(tmp.newFile("lanterns.epub"), "application/epub+zip"));
        BookView view = new BookView(activity, null);
        activity.setContentView(view);
        view.setSettings(new Settings());
        // Giving the widths ahead skips counting: 2500 and 1500 over 1000-wide pages give 3 and 2
        // pages, 5 in all, so only the page width still has to be reported.
        view.setPageInfo("2500,1500,");
        TestEpub.PageRecorder listener = new TestEpub.PageRecorder();
        view.setBook(book, listener);
        ShadowWebView web = shadowOf(view);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadData().data);
        ((JSReceiver) web.getJavascriptInterface("Android")).setPageWidth(1000);

        // chapter one has three pages and chapter two two: its entry ("text/two.xhtml#two") opens page 4 of 5
        view.goToChapter(book.ncx.navMap.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("second Lantern"));
        // Chapter two starts after chapter one's three pages, at index 3.
        assertEquals("3/5", listener.page);
        view.goToChapter(book.ncx.navMap.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("first lantern"));
        assertEquals("0/5", listener.page);

        // 100 percent is the last page, index 4.
        view.setPercent(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("second Lantern"));
        assertEquals("4/5", listener.page);
    }

    @Test
    public void anEpub3WithoutNcxOrTocOpensWithNoTableOfContentsAndReadsItsPageSpreads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Book book = TestEpub.open(activity, TestEpub.make(tmp.newFile("plain.epub"), "application/epub+zip", true));
        BookView view = new BookView(activity, null);
        view.setSettings(new Settings());
        view.setBook(book, new TestEpub.PageRecorder());
        // With no NCX and a nav document holding only landmarks, the book has no table of
        // contents.
        assertNull(view.getTableOfContents());
        assertEquals(Itemref.PropertiesType.PAGE_SPREAD_LEFT, book.opf.spine.items.get(0).properties);
        // The first itemref's page-spread-left is read as PAGE_SPREAD_LEFT, while the second's
        // rendition:layout-reflowable leaves properties null.
        assertNull(book.opf.spine.items.get(1).properties);
    }

    @Test(expected = InvalidBookFileException.class)
    public void aFileThatIsNoEpubIsReportedAsAnError() throws Exception {
        // A wrong mimetype makes opening fail, and TestEpub.open rethrows the listener's error so
        // the expected exception reaches JUnit; the application context is enough because no view
        // is made.
        TestEpub.open(RuntimeEnvironment.getApplication(), TestEpub.make(tmp.newFile("notes.epub"), "text/plain"));
    }
}
