/*
 * Checks ZoomingActivity, the booklet page reader, opened from the item screen the way
 * ItemDetailsTest drives it. Before each test, item 1002 is logged in, rented, downloaded and
 * read. Page images load through AsyncTasks, so the helpers poll with waitFor and idle the main
 * looper, and they find the shown page as the pager child laid out at the scroll offset. The tests
 * cover page images, the table of contents dialog, elements that open a gallery or an article,
 * state kept across recreation, a delete on the item screen that removes the booklet and its
 * files, and a booklet made of two sub-issues.
 */
package pl.quaderex.publisher.zooming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quaderex.publisher.talvivan.details.ItemDetailsTest.click;
import static pl.quaderex.epub.TestEpub.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.talvivan.details.ItemDetailsActivity;
import pl.quaderex.publisher.talvivan.details.ItemDetailsTest;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.model.ContentSource;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.ui.util.PageLoader;
import pl.quaderex.publisher.widget.readerpages.ArticlePageFragment;
import pl.quaderex.publisher.widget.readerpages.ArticleTextPageFragment;
import pl.talvivan.R;
import publisherserver.PublisherServer;

/**
 * The booklet reader on item 1002 (booklet 7 of the server stand-in, pages 7101-7103), opened as
 * the item screen's Read opens it, and the booklet's delete there; the table of contents of booklet 8
 * (two sub-issues).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ZoomingActivityTest {

    /**
     * Its logIn, open and leave drive the login and details screens for this class.
     */
    private final ItemDetailsTest mItemScreen = new ItemDetailsTest();
    private ItemDetailsActivity mDetails;
    private ActivityController<ZoomingActivity> mController;
    private ZoomingActivity mActivity;
    private ViewPager mPager;

    /** Logs in, rents and downloads item 1002 on its item screen and taps Read. */
    @Before
    public void openBooklet() throws Exception {
        PublisherServer.start();
        mItemScreen.logIn();
        mDetails = mItemScreen.open(1002);
        // The first action tap takes the item. The download button fetches it, and the delete
        // button showing marks the download as finished. The second action tap opens the reader.
        click(mDetails, R.id.cc_details_action_btn);
        click(mDetails, R.id.cc_details_download_btn);
        waitFor(() -> mDetails.findViewById(R.id.cc_details_delete_btn).isShown());
        click(mDetails, R.id.cc_details_action_btn);
        Intent reader = shadowOf(mDetails).getNextStartedActivity();
        // The controller is kept so recreate() can rebuild this activity.
        mController = Robolectric.buildActivity(ZoomingActivity.class, reader).setup();
        mActivity = mController.get();
        mPager = (ViewPager) mActivity.findViewById(R.id.vp_zooming_pages);
    }

    @After
    public void leave() {
        mItemScreen.leave();
    }

    @Test
    public void readsPagesTableOfContentsAndElementsUntilTheBookletIsDeleted() throws Exception {
        // Positions 0, 1 and 2 show pages 7101, 7102 and 7103.
        assertShows(0, "7101");
        mPager.setCurrentItem(1, false);
        assertShows(1, "7102");

        mActivity.findViewById(R.id.btn_zooming_table_of_content).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_table_of_content);
        // The list has one row per page, each with that page's thumbnail.
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertFile("710" + (i + 1) + ".png", (ImageView) row.findViewById(R.id.img_item_list));
        }
        assertEquals("Spring walks", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_list)).getText());
        // Row 2 moves the pager to position 2.
        list.performItemClick(null, 2, 0);
        assertShows(2, "7103");

        tapElement(2); // the gallery: its first picture
        assertFile("content/element/7203/1.png", (ImageView) mActivity.findViewById(R.id.imv_item_gallery_fullscreen));
        // Back closes the fullscreen gallery before the pager is used again.
        mActivity.onBackPressed();
        mPager.setCurrentItem(1, false);
        assertShows(1, "7102");
        tapElement(1); // the article
        // The tapped article opens as a platform fragment, with its text in a WebView.
        ArticleTextPageFragment article = (ArticleTextPageFragment) mActivity.getFragmentManager().findFragmentById(R.id.fl_zooming_article);
        String html = shadowOf((WebView) article.getView().findViewById(R.id.artile_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Spring walks</h1>") && html.contains("The first walk starts at the old bridge."));

        // The booklet is fetched before the delete, because its images directory is computed from
        // it afterwards.
        Booklet booklet = Dao.getInstance(mActivity).getBookletById(7);
        click(mDetails, R.id.cc_details_delete_btn);
        assertNull(Dao.getInstance(mActivity).getBookletById(7));
        assertFalse(new File(ContentDownloadUtils.getBookletImagesDir(booklet, false)).exists());
        assertTrue(mDetails.findViewById(R.id.cc_details_download_btn).isShown());
    }

    @Test
    public void tableOfContentsOfABookletInTwoPartsListsAllItsPages() throws Exception {
        ContentSource source = new ContentSource();
        source.setBookletId(8); // two sub-issues of two pages each
        LibraryItem item = new LibraryItem();
        item.setApiId(1008);
        item.setIsFree(false);
        item.setContentSource(source);
        item.save();
        // Fetches booklet 8 without the item screen. The reader then opens it by transported_id.
        ContentDownloadUtils.obtainBooklet(item);
        mActivity = Robolectric.buildActivity(ZoomingActivity.class, new Intent().putExtra("transported_id", "api/booklet/8")).setup().get();
        mActivity.findViewById(R.id.btn_zooming_table_of_content).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_table_of_content);
        // The list has four rows, holding both sub-issues' pages, and the last row is titled
        // Camping.
        assertEquals(4, list.getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Camping", ((TextView) row.findViewById(R.id.tv_item_list)).getText());
    }

    @Test
    public void pageShowsItsImageAndElementsOnlyOnceTheImageIsThere() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // the page's image is still loading
        mPager.setCurrentItem(2, false);
        ImageView image = (ImageView) pageView(2).findViewById(R.id.imv_zoom_page);
        ViewGroup frame = (ViewGroup) pageView(2).findViewById(R.id.rl_frame_element);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the elements' delay
        // While its image is missing, the page shows neither the image nor any elements.
        assertFalse(image.isShown());
        assertEquals(0, frame.getChildCount());

        // Running the held loads lets the image appear first and then its elements.
        loads.forEach(Runnable::run);
        assertShows(2, "7103");
        waitFor(() -> frame.getChildCount() > 0);
        assertTrue(frame.getChildAt(0).getLayoutParams().width > 0);
        // the second page's file, stored under its page id
        assertTrue(new File(new PageLoader(mActivity).getPathToImage(1, 0, 0, false)).isFile());
    }

    @Test
    public void imageAndArticlesStayOpenWhenTheReaderIsRecreated() throws Exception {
        mPager.setCurrentItem(2, false);
        tapElement(2);
        // The gallery is still open after recreation and shows the same picture.
        recreate();
        assertFile("content/element/7203/1.png", (ImageView) mActivity.findViewById(R.id.imv_item_gallery_fullscreen));

        mActivity.onBackPressed();
        mPager.setCurrentItem(1, false);
        tapElement(1);
        ArticleTextPageFragment article = (ArticleTextPageFragment) mActivity.getFragmentManager().findFragmentById(R.id.fl_zooming_article);
        WebView text = (WebView) article.getView().findViewById(R.id.artile_web_view);
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "link_article%2C7202"); // the page's link to it
        recreate();
        // The linked article comes back in the support fragment manager, unlike the tapped one.
        ArticlePageFragment linked = (ArticlePageFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fl_zooming_article);
        String html = shadowOf((WebView) linked.getView().findViewById(R.id.artile_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The first walk starts at the old bridge."));
    }

    /** As the system makes the reader again after a rotation. */
    private void recreate() {
        // The controller carries saved state across the rebuild. The activity and pager fields
        // must be read again because the old ones are gone.
        mController.recreate();
        mActivity = mController.get();
        mPager = (ViewPager) mActivity.findViewById(R.id.vp_zooming_pages);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the page holds a bitmap, then checks that the bitmap came from the named file.
     */
    private void assertShows(int position, String page) throws Exception {
        waitFor(() -> {
            ImageView image = (ImageView) pageView(position).findViewById(R.id.imv_zoom_page);
            return image != null && bitmap(image) != null;
        });
        assertFile(page + ".png", (ImageView) pageView(position).findViewById(R.id.imv_zoom_page));
    }

    /** Taps the first element of the page at the position, once its elements show. */
    private void tapElement(int position) throws Exception {
        // Elements appear only after the page's image is there, so this waits for them.
        ViewGroup frame = (ViewGroup) pageView(position).findViewById(R.id.rl_frame_element);
        waitFor(() -> frame.getChildCount() > 0);
        frame.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view the pager shows at the position: the child laid out where the pager has scrolled to. */
    private View pageView(int position) {
        // Idling first lets the pager lay out after setCurrentItem, so the child offsets are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, mPager.getCurrentItem());
        for (int i = 0; i < mPager.getChildCount(); i++) {
            if (mPager.getChildAt(i).getLeft() == mPager.getScrollX()) {
                return mPager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + position);
    }

    private static Bitmap bitmap(ImageView image) {
        // Returns null while the image has no drawable yet.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The image shows the file whose path ends so. */
    private static void assertFile(String name, ImageView image) {
        // Robolectric describes a decoded bitmap by its source, which here includes the file path.
        String description = shadowOf(bitmap(image)).getDescription();
        assertTrue(description, description.contains("/" + name));
    }
}
