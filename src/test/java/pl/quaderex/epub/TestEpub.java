/*
 * Builds small EPUB files for the tests and opens them the way the app does. make writes the zip
 * entries one by one through put. open starts Book's asynchronous opening and uses waitFor to run
 * the main looper until a callback answers. PageRecorder stands in for the reader and keeps the
 * latest values BookView reports.
 */
package pl.quaderex.epub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.quaderex.epub.reader.Book;
import pl.quaderex.epub.reader.logic.listeners.BookListener;
import pl.quaderex.epub.renderer.logic.listeners.BookViewListener;

/** A two-chapter EPUB 2 (OPF + NCX) written with java.util.zip, and a wait that runs the main looper. */
public class TestEpub {

    /**
     * The titles are the same length, so the text sits at the same offsets in both chapters and
     * one character range picks a slice unique to each; the words lantern and Lantern also tell
     * them apart.
     */
    public static final String[] CHAPTERS = {
        "<html><head><title>One</title></head><body><p>The first lantern burns.</p></body></html>",
        "<html><head><title>Two</title></head><body><p>A second Lantern waits.</p></body></html>"};

    public static File make(File file, String mimetype) throws Exception {
        return make(file, mimetype, false);
    }

    /** epub3: an EPUB 3 without NCX whose nav document lists only landmarks, its first page on the left. */
    public static File make(File file, String mimetype, boolean epub3) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry comes first; passing a value other than the EPUB one builds a
            // file that opening must reject.
            put(zip, "mimetype", mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            // The epub3 flag switches the version, the table of contents in the manifest (nav
            // document instead of NCX) and the spine. EPUB 3 gives chapter one page-spread-left
            // and chapter two a rendition property, while EPUB 2 names the NCX in the spine's toc
            // attribute.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                    + " version=\"" + (epub3 ? "3.0" : "2.0") + "\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Lanterns</dc:title></metadata><manifest>"
                    + (epub3 ? "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                            : "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>")
                    + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + (epub3 ? "</manifest><spine><itemref idref=\"c1\" properties=\"page-spread-left\"/>"
                            + "<itemref idref=\"c2\" properties=\"rendition:layout-reflowable\"/></spine></package>"
                            : "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"));
            // nav.xhtml and toc.ncx are both always written; only the manifest decides which one
            // the book refers to.
            put(zip, "OEBPS/nav.xhtml", "<html xmlns:epub=\"http://www.idpf.org/2007/ops\"><body><nav epub:type=\"landmarks\">"
                    + "<ol><li><a epub:type=\"bodymatter\" href=\"text/one.xhtml\">Start</a></li></ol></nav></body></html>");
            // The second entry carries a #two fragment, so opening it also checks that a target
            // with a fragment still leads to its chapter file.
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                    + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"text/one.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"text/two.xhtml#two\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/text/one.xhtml", CHAPTERS[0]);
            put(zip, "OEBPS/text/two.xhtml", CHAPTERS[1]);
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        // Each entry is closed before the next opens, and the text is written as UTF-8.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Opens the book with Book as the app does; its error, if any, is thrown. */
    public static Book open(Context context, File epub) throws Exception {
        // A one-slot array, because the anonymous listener can only write through an effectively
        // final variable; it ends up holding either the Book or the exception.
        final Object[] outcome = new Object[1];
        new Book(context, new BookListener() {
            @Override
            public void onBookReady(Book book) {
                outcome[0] = book;
            }

            @Override
            public void onError(Exception e) {
                outcome[0] = e;
            }
        }).open(epub);
        // Waits until either callback has filled the slot, or fails after ten seconds.
        waitFor(() -> outcome[0] != null);
        if (outcome[0] instanceof Exception) {
            throw (Exception) outcome[0];
        }
        return (Book) outcome[0];
    }

    /** Runs the main looper until the condition holds (background tasks and timers go on meanwhile). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs everything posted to the main looper so far; the short sleep gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more pass runs tasks posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reader's part: records what BookView reports. */
    public static class PageRecorder implements BookViewListener {
        /**
         * volatile, so a value written from any thread is visible to the test's reads.
         */
        public volatile String pageInfo;
        public volatile String page;
        public volatile boolean loaded;

        @Override public void onPageCountCompleted(String info) { pageInfo = info; }
        @Override public void onLoadingCompleted() { loaded = true; }
        @Override public void onProgress(int currentChapter, int chaptersCount) { }
        @Override public void onCenterTap() { }
        @Override public void onBeginLoadingChapter() { }
        @Override public void onEndLoadingChapter() { }
        /**
         * An error fails the test at once instead of being recorded.
         */
        @Override public void onError(Exception e) { throw new AssertionError(e); }
        /**
         * E.g. page 2 of 4 is kept as "2/4".
         */
        @Override public void onPageInfo(int p, int pages) { page = p + "/" + pages; }
        @Override public void onEndChapterFreeze() { }
    }
}
