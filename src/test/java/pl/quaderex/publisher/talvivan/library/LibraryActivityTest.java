/*
 * Drives the library screens under Robolectric, starting from a real login. logIn fills in and
 * submits LoginActivity, picks a company row from the dialog when one is asked for, and hands the
 * intent it started to LibraryActivity. Helpers read the shown grid or list through its adapter,
 * tap rows, pull the list up to load the next page and tap drawer rows by label, idling the main
 * looper after each action. AsyncTasks run at once, the sort and view settings are reset before
 * every test, and every started controller is torn down afterwards.
 */
package pl.quaderex.publisher.talvivan.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quaderex.epub.TestEpub.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.details.ItemDetailsActivity;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.drower.CategoryView;
import pl.quaderex.publisher.talvivan.drower.DrawerCategoryHolderStack;
import pl.quaderex.publisher.talvivan.drower.DrawerMenuView;
import pl.quaderex.publisher.talvivan.model.Category;
import pl.quaderex.publisher.talvivan.login.LoginActivity;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.settings.SettingsActivity;
import pl.quaderex.publisher.talvivan.settings.SettingsFragment;
import pl.quaderex.publisher.talvivan.tutorial.TutorialActivity;
import pl.quaderex.publisher.talvivan.utils.CategoryDownloadStatus;
import pl.talvivan.R;
import publisherserver.Data;
import publisherserver.PublisherServer;

/** The library jobs, run from the login screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * Every controller started through start, destroyed in leave; a test that destroys one itself
     * removes it first.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @BeforeClass
    public static void server() {
        PublisherServer.start();
    }

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PublisherServer.data().rentals.removeIf(rental -> rental.user_id == 1); // jan's shelf starts empty
        // the settings' singleton outlives each test's application
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setSortType(SettingsFragment.SORT_TYPE_TITLE_ASC);
        // Title A-Z in a grid is the order and view the title assertions expect; the settings test
        // changes both, so they are set again before each test.
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setUserLibraryView(LibraryActivity.LIBRARY_VIEW_GRID);
    }

    @After
    public void leave() {
        // the bus is static: a screen left registered would take the next test's events
        for (ActivityController<?> controller : mStarted) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup creates, starts and resumes the activity; the controller is recorded for teardown
        // and the looper idled, so posted loading work has run.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(controller);
        idle();
        return controller;
    }

    /** Logs in (choosing the company in the given row when there are several) and opens the library. */
    private ActivityController<LibraryActivity> library(String login, String password, int companyRow) {
        return start(LibraryActivity.class, logIn(login, password, companyRow));
    }

    /** Logs in on the login screen; answers the library's intent it starts. */
    private Intent logIn(String login, String password, int companyRow) {
        // The login screen also goes through start, so it is destroyed after the test as well.
        LoginActivity activity = start(LoginActivity.class, null).get();
        ((EditText) activity.findViewById(R.id.login_edit_text)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.cc_login_btn).performClick();
        idle();
        // A negative companyRow skips the company dialog, for logins that go straight to the
        // library.
        if (companyRow >= 0) {
            ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.parent_list_view);
            // populateItems lays out the dialog's ListView so performItemClick can find a row at
            // the given position.
            shadowOf(companies).populateItems();
            shadowOf(companies).performItemClick(companyRow);
            idle();
        }
        // The intent the login screen started last, which library passes to LibraryActivity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static PullToRefreshAdapterViewBase<?> list(Activity activity) {
        View grid = activity.findViewById(R.id.library_gridview);
        // Uses the grid when its id is present, otherwise the list view, so the helpers work in
        // either library view.
        return (PullToRefreshAdapterViewBase<?>) (grid != null ? grid : activity.findViewById(R.id.cc_library_listview));
    }

    /** The titles the shown list holds, in order. */
    private static List<String> titles(Activity activity) {
        // Reads rows through the adapter rather than the views and skips rows that are not a
        // LibraryItem, such as a header.
        ListAdapter adapter = ((AbsListView) list(activity).getRefreshableView()).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof LibraryItem) {
                titles.add(((LibraryItem) row).getMetadata().getTitle());
            }
        }
        return titles;
    }

    /** Taps the list's row; answers the id of the item whose details open. */
    private static int tap(Activity activity, int position) {
        // Clicks at the adapter position and checks that the next started activity is
        // ItemDetailsActivity, then answers the id extra it carries.
        shadowOf((AbsListView) list(activity).getRefreshableView()).performItemClick(position);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        return details.getIntExtra("id", -1);
    }

    /** Scrolls to the end of the list and pulls it up. */
    private static void pullUp(Activity activity) {
        PullToRefreshAdapterViewBase<?> view = list(activity);
        AbsListView rows = (AbsListView) view.getRefreshableView();
        // Selects the last row first, so the list is at its end when the pull-up gesture starts.
        rows.setSelection(rows.getCount() - 1);
        idle();
        // a finger down, a short pull (pull to refresh), a long one (release to refresh), up
        view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        view.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 560, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 550, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 100, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 0, 0));
        // Idling lets the next page's answer reach the adapter before the test reads the titles.
        idle();
    }

    /** Opens the drawer and taps its row (or category) with the label. */
    private static void drawer(Activity activity, String label) {
        drawerRow(activity, label).performClick();
        idle();
    }

    /** Opens the drawer; answers its row (or category) with the label. */
    private static View drawerRow(Activity activity, String label) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        // The drawer's touchable views, with outer groups listed before the views they hold.
        List<View> touchables = activity.findViewById(R.id.drawer_layout).getTouchables();
        Collections.reverse(touchables); // the row before the menu that holds it
        for (View view : touchables) {
            // A view matches by any of the item, category or logout label ids, and only if it has
            // a click listener.
            for (int id : new int[] {R.id.cc_drawer_item_label, R.id.cc_drawer_cat_label, R.id.cc_drawer_item_logout}) {
                TextView text = view.findViewById(id);
                if (view.hasOnClickListeners() && text != null && label.equals(text.getText().toString())) {
                    return view;
                }
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** The live threads whose names start with the prefix. */
    private static long threads(String prefix) {
        // Counts live threads by name prefix; used to see the cover loader's Picasso dispatcher
        // threads end.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(prefix)).count();
    }

    @Test
    public void showsTheRentalListWithItsNextPageTheFreeListAndAnEmptyShelf() throws Exception {
        LibraryActivity activity = library("jan@example.pl", "tajne 1", -1).get();
        assertEquals("Wypo\u017cyczalnia", activity.getActionBar().getTitle());
        List<String> page = titles(activity);
        // The first page holds 24 rentals sorted by title; pulling up appends the next page after
        // Wojna światów, at rows 23 to 25.
        assertEquals(24, page.size());
        assertEquals(Arrays.asList("Bracia Karamazow", "Chłopi", "Dziady"), page.subList(0, 3));
        assertEquals("Wojna światów", page.get(23));
        assertEquals(14, tap(activity, 0)); // Bracia Karamazow

        pullUp(activity);
        assertEquals(Arrays.asList("Wojna światów", "Zbrodnia i kara", "Ziemia obiecana"), titles(activity).subList(23, 26));

        // Kept before the switch, so its cover loader can be checked after the free list has
        // replaced it.
        LibraryGridFragment rentals = (LibraryGridFragment) activity.getFragmentManager().findFragmentById(R.id.base_content);
        // The number of Picasso dispatcher threads before the switch; after the switch the count
        // must come back to this.
        long loaders = threads("Picasso-Dispatcher");
        drawer(activity, "Darmowe");
        assertEquals(Arrays.asList("Alicja w Krainie Czarów", "Baśnie", "Pinokio", "W pustyni i w puszczy"), titles(activity));
        // the grid the free list replaced let its cover loader and threads go
        assertTrue(rentals.executorPic.isShutdown());
        // Threads end asynchronously, hence the wait.
        waitFor(() -> threads("Picasso-Dispatcher") == loaders);

        // the free list asked for again, then the shelf before that answer is shown: only the shelf's shows
        drawerRow(activity, "Darmowe").performClick();
        drawer(activity, "Moja półka");
        assertEquals(0, titles(activity).size());
        // The empty shelf also shows the no-positions toast.
        assertEquals(activity.getString(R.string.cc_no_positions_in_category), ShadowToast.getTextOfLatestToast());

        // the server's session has ended: the list is answered 401 and the app asks to log in again
        ((CookieManager) ServerImpl.getInstance().getClient().getCookieHandler()).getCookieStore().removeAll();
        drawer(activity, "Darmowe");
        assertEquals(activity.getString(R.string.cc_offline_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void drawerShowsTheUserAndCategoriesOpensACategoryAndTheTutorialAndLogsOut() {
        // This account has several companies, so row 1 of the company dialog is chosen; its
        // library opens on the shelf.
        ActivityController<LibraryActivity> controller = library("a@b.pl", "haslo", 1);
        LibraryActivity activity = controller.get();
        assertEquals("Moja p\u00f3\u0142ka", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Lalka", "Potop"), titles(activity));
        // The drawer's bottom label shows the login and, on a second line, the subscription type.
        assertEquals("Zalogowany: a@b.pl\npremium",
                ((TextView) activity.findViewById(R.id.cc_drawer_bottom_label)).getText().toString());

        drawer(activity, "Kategorie");
        List<String> roots = new ArrayList<>();
        // The drawer's category tree for TYPE_KAT; its direct children are the root categories.
        ViewGroup tree = DrawerCategoryHolderStack.get(Category.TYPE_KAT);
        for (int i = 0; i < tree.getChildCount(); i++) {
            roots.add(((CategoryView) tree.getChildAt(i)).getCategory().getName());
        }
        assertEquals(Arrays.asList("Literatura pi\u0119kna", "Nauka", "Poradniki", "Dla dzieci"), roots);
        // kept for a day: the next screen builds the tree from the database
        assertEquals(7, Category.find(Category.class, "categoryfull = ?", Category.VALUE_FULL).size());
        // With the full categories stored, shouldUseCached answers true.
        assertTrue(CategoryDownloadStatus.shouldUseCached(activity));
        // Tapping a category label lists its items under the category's name.
        drawer(activity, "Nauka");
        assertEquals("Nauka", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Dzieje Polski", "Faraon", "Krzy\u017cacy", "O obrotach sfer niebieskich", "Potop"),
                titles(activity));

        drawer(activity, "Samouczek");
        // The tutorial is started from the intent the drawer row sent; its pager has five pages,
        // and the last, index 4, can be reached.
        TutorialActivity tutorial = start(TutorialActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        idle();
        assertEquals(4, pager.getCurrentItem());

        // Logging out clears the current user, starts the login screen and finishes the library.
        drawer(activity, "Wyloguj si\u0119");
        assertNull(UserModule.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Removed from mStarted so leave does not tear this controller down a second time.
        mStarted.remove(controller);
        controller.pause().stop().destroy();
        assertNull(DrawerMenuView.getInstanceForUserLabel()); // the closed library's drawer is let go
    }

    @Test
    public void aScreenTurnedBeforeTheCategoriesArriveShowsTheLibrary() {
        Intent library = logIn("jan@example.pl", "tajne 1", -1);
        List<Runnable> loads = new ArrayList<>();
        // Collects the AsyncTasks started during setup instead of running them, so nothing has
        // loaded when the screen is built.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class, library).setup();
        mStarted.add(controller);
        // Immediate running is restored before the collected tasks run, so any task they start
        // runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loads.forEach(Runnable::run); // the categories and the list are loaded, not yet shown, when the screen turns
        // Recreated while the results are still posted to the main looper; idling afterwards must
        // fill the new screen's list and category tree.
        controller.recreate();
        idle();
        assertEquals(24, titles(controller.get()).size());
        drawer(controller.get(), "Kategorie");
        assertEquals(4, DrawerCategoryHolderStack.get(Category.TYPE_KAT).getChildCount());
    }

    @Test
    public void theShelfKeepsADownloadedRentedBookBeyondItsFirstPageAndWhenItsAnswerCannotBeRead() {
        Data data = PublisherServer.data();
        for (int id = 1; id <= 26; id++) { // every subscription book: two pages
            Data.Rental rental = new Data.Rental();
            rental.user_id = 1;
            rental.company_id = 10;
            rental.item_id = id;
            rental.rented_till = 1893456000L;
            data.rentals.add(rental);
        }
        Intent library = logIn("jan@example.pl", "tajne 1", -1);
        LibraryItem book = new LibraryItem(); // Ziemia obiecana, last by title, downloaded
        book.setApiId(4);
        book.setUserId(1);
        book.setCompanyId(10);
        book.setIsMyShelf(true);
        book.setDownloaded(true);
        book.setRentedTill(1893456000L);
        book.save();
        LibraryActivity activity = start(LibraryActivity.class, library).get();
        assertEquals("Moja p\u00f3\u0142ka", activity.getActionBar().getTitle());
        // On the first shelf load the downloaded row is kept, even though its book falls beyond
        // the first page of the 26 rentals.
        assertEquals(1, LibraryItem.find(LibraryItem.class, "api_id = 4 AND downloaded = 1").size());

        // one page now, and its answer holds a book whose source the server sends as an empty array
        data.rentals.removeIf(rental -> rental.user_id == 1 && rental.item_id != 4 && rental.item_id != 1);
        JsonObject lalka = data.items.get(0);
        JsonElement source = lalka.get("content_source");
        // The first server item's content_source becomes an empty array for this one load; finally
        // restores it, because the server's data is shared.
        lalka.add("content_source", new JsonArray());
        try {
            drawer(activity, "Moja p\u00f3\u0142ka");
        } finally {
            lalka.add("content_source", source);
        }
        // After the answer that cannot be read, the downloaded row is still stored.
        assertEquals(1, LibraryItem.find(LibraryItem.class, "api_id = 4 AND downloaded = 1").size());
    }

    @Test
    public void searchesSortsAndShowsTheListAsSetAndAsksBeforeLeaving() {
        ActivityController<LibraryActivity> controller = library("jan@example.pl", "tajne 1", -1);
        LibraryActivity activity = controller.get();
        RoboMenu menu = new RoboMenu(activity); // the action bar's menu
        // onCreateOptionsMenu fills the menu, so the search item and its SearchView exist.
        activity.onCreateOptionsMenu(menu);
        MenuItem search = menu.findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("sienkiewicz", true);
        idle();
        assertEquals(Arrays.asList("Krzy\u017cacy", "Potop", "Quo vadis"), titles(activity));
        search.collapseActionView();
        idle();
        assertEquals(24, titles(activity).size());

        drawer(activity, "Ustawienia");
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        settings.findViewById(4).performClick(); // author Z-A
        settings.findViewById(R.id.imageButtonViewSecond).performClick(); // list
        settings.findViewById(R.id.buttonOk).performClick();
        assertTrue(settings.isFinishing());
        // Pausing and resuming makes the library apply the new settings, replacing the grid with
        // LibraryListFragment sorted by author Z-A.
        controller.pause().resume();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.base_content) instanceof LibraryListFragment);
        assertEquals(Arrays.asList("Ziemia obiecana", "Ch\u0142opi", "Kucharka litewska"), titles(activity).subList(0, 3));
        assertEquals(4, tap(activity, 1)); // the list's row 0 is the pull-to-refresh header

        // Back asks before leaving, and confirming finishes the library.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cc_exit_prompt), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
