/*
 * Drives ItemDetailsActivity under Robolectric against PublisherServer, after a user is logged in
 * for company 10 through UserModule the way the login screen does it. Each test opens the details
 * screen for item 1000, or item 1001 for the PDF case, and clicks its buttons. It then checks the
 * visible buttons together with the server's subscription count or the local LibraryItem rows.
 * AsyncTasks run on the calling thread and the main looper is idled after each click, so most
 * answers are in place when a click returns. Background downloads are still awaited with waitFor,
 * and every opened controller is torn down after the test because the event bus is static.
 */
package pl.quaderex.publisher.talvivan.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quaderex.epub.TestEpub.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.quaderex.epub.reader.logic.UnZipTask;
import pl.quaderex.publisher.talvivan.dao.ContentModule;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.dao.gson.GsonHelper;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.model.UserAbonament;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.offline.DownloadQueue;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;
import pl.quaderex.publisher.talvivan.reader.ReaderActivity;
import pl.talvivan.R;
import publisherserver.Data;
import publisherserver.PublisherServer;

/** The item jobs (details, rent, return, download, delete, queue, sample, other apps) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

    @BeforeClass
    public static void server() {
        // Started once for the class, so every test shares the server's data, which is why logIn
        // clears user 1's rentals.
        PublisherServer.start();
    }

    /** Logs jan@example.pl in for company 10 the way the login screen does, with nothing rented. */
    @Before
    public void logIn() throws Exception {
        // Runs every AsyncTask at once on the thread that submits it, so the server calls started
        // by the activities finish before a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Drops rentals of user id 1 left behind by earlier tests, so each test starts with
        // nothing rented and the action button offers a rent.
        PublisherServer.data().rentals.removeIf(rental -> rental.user_id == 1);
        // Calls the login endpoint and parses its body into UserData; the fields the login screen
        // would fill in are then set by hand.
        UserData user = GsonHelper.getInstance().fromJson(
                ServerImpl.GetResponseBody(UserModule.getInstance().login("jan@example.pl", "tajne 1")), UserData.class);
        user.setLogin("jan@example.pl");
        user.setType(UserData.TYPE_NORMAL);
        user.setLastParent(10);
        user.setLastParentName("Biblioteka Miejska");
        UserModule.getInstance().setCurrentUser(user);
        // setParent(1, 10) picks company 10 for user 1, and its answer carries the UserAbonament
        // under data. That subscription is stored on the user and saved, so the details screen can
        // read the remaining count.
        JsonObject answer = GsonHelper.getInstance().fromJson(
                ServerImpl.GetResponseBody(UserModule.getInstance().setParent(1, 10)), JsonObject.class);
        UserAbonament abonament = GsonHelper.getInstance().fromJson(
                answer.getAsJsonObject("data").get("UserAbonament").toString(), UserAbonament.class);
        user.setUserAbonament(abonament);
        abonament.save();
        user.save();
    }

    /**
     * Every controller opened by open, torn down in leave; mStarted.get(0) is the first screen
     * opened, which the rotation test recreates.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @After
    public void leave() {
        // the bus is static: a screen left registered would take the next test's events
        for (ActivityController<?> controller : mStarted) {
            controller.pause().stop().destroy();
        }
    }

    public ItemDetailsActivity open(int id) {
        // The item id is passed both as id and as real_db_id.
        Intent intent = new Intent().putExtra("id", id).putExtra("real_db_id", id);
        // setup runs create, start and resume; the controller is recorded for teardown and the
        // looper idled, so the server's details are shown when open returns.
        ActivityController<ItemDetailsActivity> controller = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup();
        mStarted.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs everything queued on the main looper, since Robolectric's paused looper runs posted
        // work only when asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(ItemDetailsActivity activity, int id) {
        // Idling after the click means the handlers the click posted have run by the time this
        // returns.
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(ItemDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(ItemDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Data.Subscription subscription() {
        // The first subscription in the server's data; its count is the rentals left, read before
        // and after to see a rent take one or a return give one back.
        return PublisherServer.data().subscriptions.get(0);
    }

    private static LibraryItem stored(int id) {
        // The local LibraryItem row for the api id and user 1; get(0) throws if no such row has
        // been saved yet.
        return LibraryItem.find(LibraryItem.class, "api_id = ? AND user_id = 1", "" + id).get(0);
    }

    @Test
    public void showsTheServersItemRentsAndReturnsIt() {
        int count = subscription().count;
        ItemDetailsActivity activity = open(1000);
        assertEquals("\u017bycie latarnika", text(activity, R.id.cc_list_row_title));
        assertEquals("Wydawca: Wydawnictwo Morskie", text(activity, R.id.cc_list_row_publisher));
        assertEquals("Wypożycz", text(activity, R.id.cc_details_action_btn));
        assertTrue(shown(activity, R.id.cc_details_fragment_btn));

        // Renting lowers both the server's subscription count and the current user's UserAbonament
        // count by one, e.g. a count of 5 becomes 4 on both sides.
        click(activity, R.id.cc_details_action_btn);
        assertTrue(shown(activity, R.id.cc_details_return_btn));
        assertTrue(shown(activity, R.id.cc_details_download_btn));
        assertEquals(count - 1, subscription().count);
        assertEquals(count - 1, (int) UserModule.getInstance().getCurrentUser().getUserAbonament().getCount());

        // Returning gives the rent back, so the server's count is its starting value again.
        click(activity, R.id.cc_details_return_btn);
        assertEquals("Wypożycz", text(activity, R.id.cc_details_action_btn));
        assertFalse(shown(activity, R.id.cc_details_return_btn));
        assertEquals(count, subscription().count);
    }

    @Test
    public void aRotationWhileTheRentIsOnItsWayComesBackToTheRentedItem() {
        int count = subscription().count;
        // Clicks without idling, so the rent's answer is still queued on the main looper when the
        // activity is recreated below.
        open(1000).findViewById(R.id.cc_details_action_btn).performClick(); // the answers wait for the main thread
        // Recreation destroys the screen and builds a new one; idling afterwards delivers the
        // queued answer, which must reach the new screen so it shows the return button.
        ItemDetailsActivity activity = (ItemDetailsActivity) mStarted.get(0).recreate().get();
        idle();
        assertTrue(shown(activity, R.id.cc_details_return_btn));
        assertEquals(count - 1, subscription().count);
    }

    @Test
    public void downloadKeepsAnEncryptedZipThatTheReaderOpensUntilDeleted() throws Exception {
        ItemDetailsActivity activity = open(1000);
        // Rents before downloading, because a download of an item that is not rented is refused,
        // as the last test shows.
        click(activity, R.id.cc_details_action_btn);
        click(activity, R.id.cc_details_download_btn);
        // The download runs off the main thread, so the test waits until the local row for item
        // 1000 is marked downloaded.
        waitFor(() -> LibraryItem.find(LibraryItem.class, "api_id = 1000 AND downloaded = 1").size() == 1);
        File file = new File(new StorageFileHelper().getPathForItem(stored(1000)));
        assertTrue(file.getName().endsWith(".epub"));
        // zip4j reports the stored .epub as a zip with encrypted entries.
        assertTrue(new ZipFile(file).isEncrypted());

        File out = new File(file.getParent(), "read");
        // UnZipTask extracts into a read folder next to the file, with the activity as context;
        // any error fails the test through onError.
        new UnZipTask(new UnZipTask.CompleteListener() {
            public void onSuccess() {
            }

            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        }, activity).execute(file.getPath(), out.getPath());
        // The unpacked content.opf must hold a cc_login entry and the quoted login of the user who
        // downloaded it.
        String opf = new String(Files.readAllBytes(new File(out, "OEBPS/content.opf").toPath()), StandardCharsets.UTF_8);
        assertTrue(opf, opf.contains("cc_login") && opf.contains("\"jan@example.pl\""));

        // A second details screen for the same item learns of the download from the database, so
        // it shows delete and its action reads Czytaj.
        activity = open(1000); // again, as after a restart
        assertTrue(shown(activity, R.id.cc_details_delete_btn));
        assertEquals("Czytaj", text(activity, R.id.cc_details_action_btn));
        // Deleting removes the file from storage and hides the delete button.
        click(activity, R.id.cc_details_delete_btn);
        assertFalse(file.exists());
        assertFalse(shown(activity, R.id.cc_details_delete_btn));
    }

    private static LibraryItem serverItem(int id) {
        // Fetches the item through ContentModule and parses the body as a list of LibraryItem,
        // returning the first entry.
        List<LibraryItem> items = GsonHelper.getInstance().fromJson(
                ServerImpl.GetResponseBody(ContentModule.getInstance().getIitem(null, id)),
                new TypeToken<List<LibraryItem>>() { }.getType());
        return items.get(0);
    }

    @Test
    public void aDownloadQueuedBeforeARestartCompletesAfterIt() throws Exception {
        // Rents item 1000 for user 1 directly and saves the server's item locally for user 1 and
        // company 10, so the details screen opens already offering a download.
        ContentModule.getInstance().rentItem(1, 1000);
        LibraryItem item = serverItem(1000);
        item.setUserId(1);
        item.setCompanyId(10);
        item.save();
        ItemDetailsActivity activity = open(1000);
        // Swallows every AsyncTask, so the click queues the download but nothing ever runs it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the app ends before the queue gets to it
        click(activity, R.id.cc_details_download_btn);
        // Immediate running is restored before restoreQueue, so the download the click queued is
        // picked up and completed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        DownloadQueue.getInstance().restoreQueue();
        waitFor(() -> stored(1000).isDownloaded());
        assertTrue(new File(new StorageFileHelper().getPathForItem(stored(1000))).exists());
    }

    @Test
    public void theSampleOpensInTheReader() {
        ItemDetailsActivity activity = open(1000);
        click(activity, R.id.cc_details_fragment_btn);
        // The sample opens ReaderActivity with extra_type 1, and its file is already stored as the
        // local item's EPUB fragment.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("extra_type", -1));
        LibraryItem item = LibraryItem.find(LibraryItem.class, "api_id = 1000").get(0);
        assertEquals("application/epub+zip", item.getFragmentContentType());
        assertTrue(new File(new StorageFileHelper().getPathForItemFragment(item)).isFile());
    }

    @Test
    public void aPdfItemHandsItsFileToAnotherApp() throws Exception {
        ItemDetailsActivity activity = open(1001);
        click(activity, R.id.cc_details_action_btn);
        click(activity, R.id.cc_details_download_btn);
        // The delete button appears once the PDF download has finished.
        waitFor(() -> shown(activity, R.id.cc_details_delete_btn));
        click(activity, R.id.cc_details_action_btn);
        // With the file downloaded, the action starts an ACTION_VIEW intent through the
        // application, with the PDF type and a path ending in .pdf.
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(new File(view.getData().getPath()).getName().endsWith(".pdf"));
    }

    @Test
    public void refusesARentWithNoCountLeftAndADownloadOfAnItemNotRented() throws Exception {
        int count = subscription().count;
        // Zeroes the server's subscription count; finally restores it, because the server's data
        // is shared by the class's tests.
        subscription().count = 0;
        try {
            ItemDetailsActivity activity = open(1000);
            click(activity, R.id.cc_details_action_btn);
            // The rent is refused with the limit toast, and the button still offers a rent.
            assertEquals("Wyczerpano limit wypo\u017cycze\u0144 abonamentu", ShadowToast.getTextOfLatestToast());
            assertEquals("Wypożycz", text(activity, R.id.cc_details_action_btn));
        } finally {
            subscription().count = count;
        }
        // After the refused rent the item is not rented, so downloading it returns null.
        assertNull(ContentDownloadUtils.downloadContentFromEmbuk(serverItem(1000), null));
    }
}
