/*
 * Tests SearchActivity on a generated EPUB, then the BookView's jump to a hit. The search rejects
 * a too-short phrase with a toast and fills its list asynchronously, so the test polls for a new
 * adapter. Choosing a row returns a SearchResult as the activity's result. That hit then goes to a
 * BookView set up by hand with cached page widths. The view marks the needle in its chapter HTML
 * and reports the page of the marked element.
 */
package pl.quaderex.publisher.talvivan.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pl.quaderex.epub.TestEpub;
import pl.quaderex.epub.renderer.Settings;
import pl.quaderex.epub.renderer.logic.JSReceiver;
import pl.quaderex.epub.renderer.view.BookView;
import pl.quaderex.publisher.talvivan.reader.model.SearchResult;
import pl.talvivan.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsTheHitsWithContextAndTheChosenOneOpensMarkedAtItsPage() throws Exception {
        File epub = TestEpub.make(tmp.newFile("search.epub"), "application/epub+zip");
        // book_path names the EPUB to search.
        Intent intent = new Intent().putExtra("book_path", epub.getPath()).putExtra(SearchActivity.BOOK_NAME, "Lanterns");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TextView box = search.findViewById(R.id.search_box);
        box.setText("la");
        search.findViewById(R.id.search_button).performClick();
        // "la" is refused with a toast before any search starts.
        assertEquals(search.getString(R.string.search_phrase_to_short), ShadowToast.getTextOfLatestToast());

        // "html" matches at the very start and end of each chapter file: the search still ends
        box.setText("html");
        search.findViewById(R.id.search_button).performClick();
        final ListView list = search.findViewById(R.id.search_list);
        TestEpub.waitFor(() -> list.getAdapter() != null);

        // Keeps the html adapter so the wait below can tell when the lantern search has replaced
        // it.
        final ListAdapter markup = list.getAdapter();
        box.setText("lantern");
        search.findViewById(R.id.search_button).performClick();
        TestEpub.waitFor(() -> list.getAdapter() != markup);
        // Lowercase "lantern" finds "Lantern" as well, so matching ignores case. Each row shows
        // the sentence around the hit between ellipses.
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("…The first lantern burns.…", row.getText().toString());
        // Row 1 finishes with RESULT_OK. Its hit is in chapter 1, which is zero-based and
        // therefore the book's second chapter, with the needle spelled as it appears in the book.
        list.performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(search);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        SearchResult hit = shadow.getResultIntent().getParcelableExtra("search_result");
        assertEquals(1, hit.chapter);
        assertEquals("Lantern", hit.needle);

        // the reader hands the hit to its BookView (page widths cached from an earlier count)
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BookView view = new BookView(reader, null);
        reader.setContentView(view);
        view.setSettings(new Settings());
        // Cached widths spare the view from measuring the chapters again.
        view.setPageInfo("2500,1000,");
        TestEpub.PageRecorder listener = new TestEpub.PageRecorder();
        view.setBook(TestEpub.open(reader, epub), listener);
        ShadowWebView web = shadowOf(view);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadData().data);
        JSReceiver page = (JSReceiver) web.getJavascriptInterface("Android");
        page.setPageWidth(1000);
        assertTrue(listener.loaded);

        // search loads the hit's chapter with the needle wrapped in a span that has a numeric id
        // and a style.
        view.search(hit.chapter, hit.position, hit.needle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadDataWithBaseURL().data.matches(
                "(?s).*<p>A second <span id='\\d+' style='[^']+'>Lantern</span> waits.</p>.*"));
        page.documentReady();
        // Reporting where the span sits gives the listener the page label "3/4".
        page.setSearchElementPosition(1);
        assertEquals("3/4", listener.page);
    }
}
