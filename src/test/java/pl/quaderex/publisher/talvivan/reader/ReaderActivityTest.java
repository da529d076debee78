/*
 * Runs ReaderActivity on free item 7 and plays the page's part of the BookView's WebView by
 * calling its JSReceiver directly. open() creates the item's database row and EPUB file on first
 * use. show() feeds the view a page width, the measured width of each chapter and the ready call,
 * then idles so the reader updates its page label and loading view. The tests check paging by tap
 * and by seek bar, that the position survives a reopen, that settings chosen in
 * ReaderSettingsActivity reach the rebuilt view's HTML, and that offline opens past the account's
 * limit end in a logout.
 */
package pl.quaderex.publisher.talvivan.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import pl.quaderex.epub.TestEpub;
import pl.quaderex.epub.renderer.logic.JSReceiver;
import pl.quaderex.epub.renderer.view.BookView;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.dao.gson.GsonHelper;
import pl.quaderex.publisher.talvivan.login.LoginActivity;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.model.User;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;
import pl.talvivan.R;

/** The reader opened as ItemDetailsFragment's Read button opens it, on a free downloaded book (item 7). */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /**
     * Holds the generated EPUB before it is copied to the item's storage path.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderActivity open() throws Exception {
        // Only the first open in a test saves the item and copies the book. A later open reuses
        // the row, together with the page info and position stored earlier.
        if (LibraryItem.find(LibraryItem.class, " api_id = ? ", "7").isEmpty()) {
            LibraryItem item = GsonHelper.getInstance().fromJson(
                    "{\"id\": 7, \"is_free\": true, \"metadata\": {\"title\": \"Lanterns\"}}", LibraryItem.class);
            item.setContentType("application/epub+zip");
            item.save();
            // The file goes where StorageFileHelper places this item, which is where the reader
            // looks for it.
            FileUtils.copyFile(TestEpub.make(tmp.newFile(), "application/epub+zip"),
                    new File(new StorageFileHelper().getPathForItem(item)));
        }
        Intent intent = new Intent().putExtra(ReaderActivity.EXTRA_ID, 7)
                .putExtra(ReaderActivity.EXTRA_TYPE, ReaderActivity.EXTRA_TYPE_BOOK)
                .putExtra(ReaderActivity.EXTRA_TYPE_BOOK_NAME, "Lanterns");
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
    }

    /** Plays the page's part for the reader's book view: widths, then each counted chapter, then ready. */
    private static ShadowWebView show(ReaderActivity reader, boolean count) throws Exception {
        // The BookView is reader_holder's first child. A settings change replaces it, so it is
        // looked up on every call.
        final BookView view = (BookView) ((android.view.ViewGroup) reader.findViewById(R.id.reader_holder)).getChildAt(0);
        final ShadowWebView web = shadowOf(view);
        // waitFor polls until the view's first loadData has arrived. Finishing that shell page
        // comes before any JavaScript call.
        TestEpub.waitFor(() -> web.getLastLoadData() != null);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadData().data);
        JSReceiver page = (JSReceiver) web.getJavascriptInterface("Android");
        // A page width of 1000 with chapter widths of 2500 and 1000 gives 3 + 1 pages. These are
        // the 4 pages the label reports.
        page.setPageWidth(1000);
        if (count) {
            int[] widths = {2500, 1000};
            for (int i = 0; i < 3; i++) {
                // chapters one and two are measured, then chapter one is shown
                final String text = TestEpub.CHAPTERS[i % 2].substring(40, 60);
                TestEpub.waitFor(() -> web.getLastLoadDataWithBaseURL() != null
                        && web.getLastLoadDataWithBaseURL().data.contains(text));
                // Only the two measuring loads get a finish and a width. The third load is the
                // chapter being displayed, and documentReady completes it.
                if (i < 2) {
                    web.getWebViewClient().onPageFinished(view, web.getLastLoadDataWithBaseURL().baseUrl);
                    page.setDocumentWidth(widths[i]);
                }
            }
        }
        page.documentReady();
        // Idling delivers the UI updates that the receiver calls posted.
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    private static String label(Activity reader) {
        return ((TextView) reader.findViewById(R.id.page_info)).getText().toString();
    }

    @Test
    public void turnsPagesByTapAndSeekBarAndTheNextOpenStartsWhereBackLeftIt() throws Exception {
        ReaderActivity reader = open();
        show(reader, true);
        // The widths are stored on the item as a comma-ended list. A second open reads this list
        // instead of counting again.
        assertEquals("2500,1000,", LibraryItem.find(LibraryItem.class, " api_id = ? ", "7").get(0).getPageInfo());
        assertEquals(View.GONE, reader.findViewById(R.id.loading_view).getVisibility());
        assertEquals("1 / 4", label(reader));

        View view = reader.findViewById(R.id.book_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap that moves forward one page.
        // idleFor lets delayed handling run.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2 / 4", label(reader));

        SeekBar seekBar = reader.findViewById(R.id.seek_bar);
        seekBar.setProgress(4);
        // The stop-tracking callback is what applies the progress, so setting progress 4 alone
        // would not move the page.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4 / 4", label(reader));

        // Back finishes the reader with page 4 kept. The reopen shows it without counting and
        // loads the second chapter, because chapter one holds pages 1 to 3.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        reader = open();
        ShadowWebView web = show(reader, false);
        assertEquals("4 / 4", label(reader));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("second Lantern"));
    }

    @Test
    public void changedReadingSettingsReachTheNextRender() throws Exception {
        ReaderActivity reader = open();
        show(reader, true);
        ShadowActivity shadow = shadowOf(reader);
        shadow.clickMenuItem(R.id.cc_reader_settings);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        ReaderSettingsActivity settings = Robolectric.buildActivity(ReaderSettingsActivity.class, started).setup().get();
        ((Spinner) settings.findViewById(R.id.fontSizeSpinner)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.nightModeSpinner)).setSelection(1);
        settings.findViewById(R.id.timesItalic).performClick();
        // Confirming sets the result and finishes the settings screen.
        settings.findViewById(R.id.confirmButton).performClick();
        assertTrue(settings.isFinishing());

        View old = ((android.view.ViewGroup) reader.findViewById(R.id.reader_holder)).getChildAt(0);
        // Handing the result back makes the reader destroy its BookView and build a new one.
        shadow.receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((BookView) old).wasDestroyCalled());
        // The new view has to be counted again. Its HTML carries the chosen font size, the italic
        // serif face and the night colours.
        String html = show(reader, true).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("font-size: 125%;"));
        assertTrue(html.contains("font-family: serif; font-style: italic;"));
        assertTrue(html.contains("html, body { background-color: #000000; color: #"));
    }

    @Test
    public void offlineOpensBeyondTheAccountsLimitLogItOut() throws Exception {
        User account = new User();
        account.setApiId(5);
        // The test sets a limit of 2 and then runs into it.
        account.setMaxClickCount(2);
        UserData user = new UserData();
        user.setUser(account);
        UserModule.getInstance().setCurrentUser(user);
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, these opens happen offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        open();
        // The first open brings no dialog, and the second one does. That dialog's positive button
        // starts LoginActivity with LOGOUT.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity.LOGOUT, false));
        // Building that login screen carries out the logout.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals(null, UserModule.getInstance().getCurrentUser());
    }
}
