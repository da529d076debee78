/*
 * Parser variant used to read a server booklet for comparison. It parses through
 * Parser.parseBookletForCCNoSave and validates like BookletParserImpl, but its downloadPages
 * fetches nothing and always reports success.
 */
package pl.quaderex.publisher.talvivan.download.booklet;

import android.text.TextUtils;

import org.json.JSONException;

import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.source.Parser;

public class BookletParserNoSave implements BookletParser {
    private static final int PDF_NUMBER = 0;
    private Parser parser;
    private BookletDownloadDelegate delegate;

    public BookletParserNoSave(final BookletDownloadDelegate delegate) {
        this.parser = new Parser();
        this.delegate = delegate;
    }

    @Override
    public Booklet parseBooklet(String input) {
        Booklet booklet;
        // A JSONException yields null; getBookletIfNewer then ends in its catch block and returns
        // null as well.
        try {
            booklet = parser.parseBookletForCCNoSave(input);
        } catch (JSONException e) {
            e.printStackTrace();
            booklet = null;
        }
        return booklet;
    }

    @Override
    public boolean isValidBooklet(Booklet booklet) {
        return booklet != null && !TextUtils.isEmpty(booklet.getmBookletId()) && booklet.getmSubIssuesList() != null && booklet.getmSubIssuesList().size() > 0;
    }

    /**
     * Always true, and touches no files or network.
     */
    @Override
    public boolean downloadPages(final LibraryItem item, final Booklet booklet) {
        return true;
    }

    @Override
    public boolean isFragment(Booklet booklet) {
        return false;
    }

    public static BookletParser newInstance(final BookletDownloadDelegate delegate) {
        return new BookletParserNoSave(delegate);
    }
}
