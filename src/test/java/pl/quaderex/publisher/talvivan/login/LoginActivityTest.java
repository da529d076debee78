/*
 * Drives LoginActivity through Robolectric against PublisherServer, which is started once for the
 * class, and checks where each path ends: the library, the company chooser dialog, error toasts,
 * guest mode, the stored user's automatic login and offline start, the register and terms pages,
 * logout, and the 401 and clock checks. Every test builds the activity with start or logIn, which
 * idle the main looper so AsyncTask results posted there arrive before the asserts run. Outcomes
 * are read from the next started Intent, from UserModule's current user, from Robolectric's toast
 * and dialog records, and from the analytics hits that EasyTracker keeps in its sent list.
 */
package pl.quaderex.publisher.talvivan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.library.LibraryActivity;
import pl.quaderex.publisher.talvivan.model.CookieHolder;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.register.RegisterActivity;
import pl.quaderex.publisher.talvivan.secure.TimeSecurity;
import pl.quaderex.publisher.talvivan.utils.DeviceIdUtil;
import pl.talvivan.R;
import publisherserver.PublisherServer;

/** The start and account jobs, run through LoginActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The server starts once for all tests, so accounts, sessions and device lists carry over from
     * one test to the next unless a test clears them.
     */
    @BeforeClass
    public static void server() {
        PublisherServer.start();
    }

    @Before
    public void runTasksAtOnce() {
        // the app's AsyncTasks run when executed; their results arrive when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clearing this list matters because sent() would otherwise see actions that an earlier
        // test triggered.
        EasyTracker.getInstance(null).sent.clear();
    }

    /**
     * Builds and resumes a LoginActivity for the intent, where null means a plain launch. It then
     * idles so that any login the activity starts by itself has already delivered its result.
     */
    private static LoginActivity start(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses a fresh activity each time. Because AsyncTasks run inline, the idle after the click
     * delivers the server's answer, so callers can assert right away.
     */
    private static LoginActivity logIn(String login, String password) {
        LoginActivity activity = start(null);
        ((EditText) activity.findViewById(R.id.login_edit_text)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.cc_login_btn).performClick();
        idle();
        return activity;
    }

    /**
     * Returns null when nothing was started. getNextStartedActivity consumes the intent, so
     * calling it again yields the following start.
     */
    private static String nextActivity(LoginActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The key &ea is the event-action field of a recorded analytics hit.
     */
    private static boolean sent(String action) {
        return EasyTracker.getInstance(null).sent.stream().anyMatch(hit -> action.equals(hit.get("&ea")));
    }

    @Test
    public void logsInWithOneCompanyToTheLibrary() {
        LoginActivity activity = logIn("jan@example.pl", "tajne 1");

        // This account has a single company, so the activity skips the chooser and goes straight
        // to the library. The user holds that company (10) and its abonament (100).
        assertEquals(LibraryActivity.class.getName(), nextActivity(activity));
        UserData user = UserModule.getInstance().getCurrentUser();
        assertEquals("jan@example.pl", user.getLogin());
        assertEquals(10, user.getLastParent());
        assertEquals(100, (int) user.getUserAbonament().getApiId());
        assertTrue(sent("login_success"));
    }

    @Test
    public void logsInThroughTheCompanyChooser() {
        LoginActivity activity = logIn("a@b.pl", "haslo");
        // This account has several companies, so no activity starts and the chooser dialog is
        // shown instead.
        assertNull(nextActivity(activity));

        ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.parent_list_view);
        // populateItems lays out the rows, which getChildAt and performItemClick need.
        shadowOf(companies).populateItems();
        assertEquals("Firma Druk", ((TextView) companies.getChildAt(1)).getText().toString());
        // Choosing row 1 sends that company to the server. The answer sets abonament 102 and the
        // company name on the current user.
        shadowOf(companies).performItemClick(1);
        idle();

        assertEquals(LibraryActivity.class.getName(), nextActivity(activity));
        assertEquals(102, (int) UserModule.getInstance().getCurrentUser().getUserAbonament().getApiId());
        assertEquals("Firma Druk", UserModule.getInstance().getCurrentUser().getLastParentName());
    }

    @Test
    public void answersAChosenCompanyAfterTheSessionEnded() {
        LoginActivity activity = logIn("a@b.pl", "haslo");
        // the session cookie is gone before a company is chosen: the server answers 401, data null
        ((CookieManager) ServerImpl.getInstance().getClient().getCookieHandler()).getCookieStore().removeAll();
        ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.parent_list_view);
        shadowOf(companies).populateItems();
        shadowOf(companies).performItemClick(1);
        idle();

        // When the abonament is missing, the app shows a toast and stays on the login screen.
        assertEquals(activity.getString(R.string.cc_abonament_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(activity));
    }

    @Test
    public void answersAnEmptyFieldAWrongPasswordAndTooManyDevices() throws Exception {
        for (String password : new String[] {"", "zle"}) {
            // The reset makes the assertion read this round's toast and not the previous one. Both
            // the empty and the wrong password give the same message.
            ShadowToast.reset();
            LoginActivity activity = logIn("jan@example.pl", password);
            assertEquals("Niepoprawny login lub has\u0142o", ShadowToast.getTextOfLatestToast());
            assertNull(nextActivity(activity));
            assertNull(UserModule.getInstance().getCurrentUser());
        }
        assertTrue(sent("login_fail"));

        // the account's one device is taken by another device
        HttpURLConnection other = (HttpURLConnection) new URL("http://www.publisher.example/Api/login"
                + "?name=jeden%40example.pl&password=haslo&deviceId=other").openConnection();
        // A direct HTTP login with a different deviceId takes the account's only device slot. The
        // app's login from this device must then be refused.
        assertEquals(200, other.getResponseCode());
        logIn("jeden@example.pl", "haslo");
        assertEquals("Przekroczono limit urz\u0105dze\u0144 (1)", ShadowToast.getTextOfLatestToast());
        assertNull(UserModule.getInstance().getCurrentUser());
    }

    @Test
    public void logsInAsGuest() {
        LoginActivity activity = start(null);
        // The skip button makes a guest user and opens the library, with no toast and no
        // login_fail hit.
        activity.findViewById(R.id.cc_login_skip_btn).performClick();
        idle();

        assertEquals(LibraryActivity.class.getName(), nextActivity(activity));
        assertEquals(UserData.TYPE_GUEST, UserModule.getInstance().getCurrentUser().getType());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(sent("login_guest"));
        assertFalse(sent("login_fail"));
    }

    @Test
    public void logsTheStoredUserInAtTheNextStartAndOfflineOpensTheLibrary() {
        // Completes a login that includes a company choice, so that a user is stored for the next
        // start.
        logIn("a@b.pl", "haslo");
        ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.parent_list_view);
        shadowOf(companies).populateItems();
        shadowOf(companies).performItemClick(1);
        idle();

        // a new process: no session cookie yet, the stored user logs in again
        ((CookieManager) ServerImpl.getInstance().getClient().getCookieHandler()).getCookieStore().removeAll();
        LoginActivity second = start(null);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // The library intent carries LOGIN set to true after this automatic login, and the chosen
        // company's abonament is restored.
        assertTrue(next.getBooleanExtra(LoginActivity.LOGIN, false));
        assertEquals(102, (int) UserModule.getInstance().getCurrentUser().getUserAbonament().getApiId());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a third start still goes to the library.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(LibraryActivity.class.getName(), nextActivity(start(null)));
    }

    @Test
    public void opensTheRegisterAndTermsPages() {
        LoginActivity activity = start(null);
        activity.findViewById(R.id.cc_register_btn).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        // RegisterActivity loads, in its WebView, exactly the URL that the register intent passes.
        assertEquals(register.getStringExtra(RegisterActivity.URL),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.register_webview)).getLastLoadedUrl());
        assertTrue(sent("registration"));

        // The license label opens the same page type, this time with a terms URL.
        activity.findViewById(R.id.login_license_label).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(RegisterActivity.URL).contains("/Main/term/"));
    }

    @Test
    public void logsOutWithTheAccountGoneAndFreesTheDevice() throws Exception {
        logIn("jan@example.pl", "tajne 1");
        // A login records this device's id among the server user's devices.
        assertTrue(PublisherServer.data().user(1).devices.contains(DeviceIdUtil.getDeviceId()));

        // Starting with LOGOUT clears the current user, frees the device on the server and leaves
        // the login form showing.
        LoginActivity activity = start(new Intent().putExtra(LoginActivity.LOGOUT, true));
        assertNull(UserModule.getInstance().getCurrentUser());
        assertFalse(PublisherServer.data().user(1).devices.contains(DeviceIdUtil.getDeviceId()));
        assertTrue(activity.findViewById(R.id.cc_login_btn).isShown());

        // logging in again keeps the new session's cookie for the next start
        logIn("jan@example.pl", "tajne 1");
        // The first cookie in the client's store must match the cookie that CookieHolder
        // persisted.
        HttpCookie session = ((CookieManager) ServerImpl.getInstance().getClient().getCookieHandler())
                .getCookieStore().getCookies().get(0);
        assertEquals(session.getValue(), CookieHolder.listAll(CookieHolder.class).get(0).getCookie());
    }

    @Test
    public void a401AnswerShowsTheLogoutDialogAndTheClockCheckLogsOut() throws Exception {
        LoginActivity activity = logIn("jan@example.pl", "tajne 1");
        // Ends the session, so the setParent request that follows gets a 401 answer.
        UserModule.getInstance().logout(); // the server's session ends
        String answer = ServerImpl.GetResponseBody(UserModule.getInstance().setParent(1, 10));

        // verify401 reports true for that answer and shows the offline dialog.
        assertTrue(ResponseVerifier.verify401(answer, activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cc_offline_message), shadowOf(dialog).getMessage().toString());
        // The positive button starts LoginActivity with LOGOUT. That start is read from the
        // application, not from the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(login.getBooleanExtra(LoginActivity.LOGOUT, false));

        logIn("jan@example.pl", "tajne 1");
        // An invalid server time starts a login screen. Building it logs the user out and shows
        // the invalid-time message.
        TimeSecurity.handleInvalidTime(activity, TimeSecurity.INVALID_SERVER_TIME);
        start(shadowOf(activity).getNextStartedActivity());
        assertNull(UserModule.getInstance().getCurrentUser());
        assertEquals(activity.getString(R.string.invalid_server_time),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
