/*
 * Parses booklet JSON through Parser.parseBookletForCC, then downloads the page images of the
 * first sub-issue by calling the delegate's downloadPage for each page. The delegate is supplied
 * through newInstance and decides how each page is fetched and stored.
 */
package pl.quaderex.publisher.talvivan.download.booklet;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;

import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.PageItem;
import pl.quaderex.publisher.source.Parser;

public class BookletParserImpl implements BookletParser {
    /**
     * Only the sub-issue at this index has its pages downloaded.
     */
    private static final int PDF_NUMBER = 0;
    private Parser parser;
    private BookletDownloadDelegate delegate;

    public BookletParserImpl(final BookletDownloadDelegate delegate) {
        this.parser = new Parser();
        this.delegate = delegate;
    }

    @Override
    public Booklet parseBooklet(String input) {
        Booklet booklet;
        // A JSONException is printed and turned into null, which isValidBooklet then rejects.
        try {
            booklet = parser.parseBookletForCC(input);
        } catch (JSONException e) {
            e.printStackTrace();
            booklet = null;
        }
        return booklet;
    }

    /**
     * Valid means non-null, a non-empty id and at least one sub-issue.
     */
    @Override
    public boolean isValidBooklet(Booklet booklet) {
        return booklet != null && !TextUtils.isEmpty(booklet.getmBookletId()) && booklet.getmSubIssuesList() != null && booklet.getmSubIssuesList().size() > 0;
    }

    /**
     * Returns false for an invalid booklet or at the first page the delegate fails to save, and
     * pages after that failure are not attempted. An empty page list returns true.
     */
    @Override
    public boolean downloadPages(final LibraryItem item, final Booklet booklet) {
        boolean result = false;
        List<SubIssue> subIssues = booklet.getmSubIssuesList();
        if (isValidBooklet(booklet)) {
            // The images directory depends on whether the item is free, the same directory in
            // which BookletUtils.filesExists counts PNGs.
            String dirPath = ContentDownloadUtils.getBookletImagesDir(booklet, item.getIsFree());
            File f = new File(dirPath);
            f.mkdirs();
            if (!f.exists()) {
                f.mkdir();
            }
            SubIssue first = subIssues.get(PDF_NUMBER);
            List<PageItem> pages = first.getPagesList();
            result = true;
            for (PageItem pageItem : pages) {
                if (!delegate.downloadPage(dirPath, pageItem.getPageId())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isFragment(Booklet booklet) {
        return false;
    }

    public static BookletParser newInstance(final BookletDownloadDelegate delegate) {
        return new BookletParserImpl(delegate);
    }
}
