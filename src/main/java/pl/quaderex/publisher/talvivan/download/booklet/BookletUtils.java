/*
 * Static helpers around stored booklets: a shared download delegate and a three-thread executor,
 * the check that a booklet's page PNGs are on disk, and the lookup of a database booklet from a
 * URL's last segment. They also open the reader, decode page thumbnails and delete a booklet's
 * rows and folders. filesExists and getPageThumb both read the images directory chosen by booklet
 * and free flag, the same one BookletParserImpl fills.
 */
package pl.quaderex.publisher.talvivan.download.booklet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

import pl.quaderex.publisher.talvivan.bridge.CCHolder;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.events.EventBusProvider;
import pl.quaderex.publisher.talvivan.events.OpenZoomingActivityEvent;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.ui.util.IPageLoaderItem;

public class BookletUtils {
    private static final String TAG = BookletUtils.class.getSimpleName();
    private static final int MAX_THREADS = 3;
    /**
     * Created when the class loads, and its constructor reads screen settings through the app
     * context, so that context must be available by then.
     */
    private static BookletDownloadDelegate downloadDelegate = new BookletDownloadDelegateImp();

    /**
     * Public mutable static field holding a fixed pool of MAX_THREADS workers.
     */
    public static Executor BOOKLET_EXECUTOR = Executors.newFixedThreadPool(BookletUtils.MAX_THREADS);

    public static BookletDownloadDelegate getDownloadDelegate() {
        return downloadDelegate;
    }

    /**
     * Replaces the delegate returned to every later getDownloadDelegate caller.
     */
    protected static void setDownloadDelegate(BookletDownloadDelegate downloadDelegate) {
        BookletUtils.downloadDelegate = downloadDelegate;
    }

    public static boolean filesExists(LibraryItem libraryItem, Booklet booklet) {
        return filesExists(libraryItem.getIsFree(), booklet);
    }

    /**
     * Counts PNG files directly inside the images directory against the page count of the first
     * sub-issue. With 10 pages, 10 or more PNGs give true and 9 give false. A null booklet or
     * flag, no sub-issues or a missing directory give false, while an empty page list gives true.
     */
    public static boolean filesExists(Boolean isItemFree, Booklet booklet) {
        boolean result = false;
        if (booklet == null || isItemFree == null) {
            return result;
        }
        String dir = ContentDownloadUtils.getBookletImagesDir(booklet, isItemFree);
        if (booklet.getmSubIssuesList() == null || booklet.getmSubIssuesList().size() == 0) {
            return result;
        }
        SubIssue first = booklet.getmSubIssuesList().get(0);
        List<IPageLoaderItem> pageList = Dao.getInstance(QuadeRexApp.getContext()).getPageList(first);

        File file = new File(dir);
        if (file.exists()) {
            int size = pageList.size();
            // Subdirectories are not searched.
            Iterator<File> iterator = FileUtils.iterateFiles(file, new String[] { "png" }, false);
            while (iterator.hasNext()) {
                iterator.next();
                size--;
            }
            result = size < 1;
        }
        return result;
    }

    public static void openBookletReader(LibraryItem libraryItem, Booklet booklet) {
        // The booklet is stored globally before the event is posted, so whatever handles the event
        // can read it.
        GeneralBooklet.setBooklet(booklet);
        EventBusProvider.getInstance().post(new OpenZoomingActivityEvent(libraryItem.getApiId(), booklet.getChildPath(), libraryItem.getIsFree()));
    }

    /**
     * Parses the text after the last '/' as the database id: .../booklet/15 looks up 15, while 0
     * or a negative value becomes -1. A non-numeric tail is logged and gives null.
     */
    public static Booklet getDbBooklet(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String stringId = url.substring(url.lastIndexOf('/') + 1, url.length());
            int val = Integer.parseInt(stringId);
            val = val > 0? val : -1;
            return Dao.getInstance(QuadeRexApp.getContext()).getBookletById(val);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Finds the stored item with this api id, loads its booklet from the Dao and counts that
     * booklet's PNGs with filesExists. No matching item, or any other exception, gives false.
     */
    public static boolean withTalviVanFix(Integer apiId, boolean isFree) {
        boolean result = false;
        try {
            List<LibraryItem> list = LibraryItem.find(LibraryItem.class, "api_id = ?", apiId + "");
            LibraryItem old = list.get(0);
            result = BookletUtils.filesExists(isFree, Dao.getInstance(QuadeRexApp.getContext()).getBookletById(old.getBooklet()));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * The thumbnail side is 50 pixels scaled by display density and never below 50; density 2.0
     * gives 100.
     */
    public static Bitmap getPageThumb(IPageLoaderItem iPageLoaderItem) {
        float density = QuadeRexApp.getContext().getResources().getDisplayMetrics().density;
        density = density > 1.0f ? density : 1.0f;
        return BookletUtils.getPageThumb(iPageLoaderItem, (int) (50 * density));
    }

    /**
     * Reads the booklet held by GeneralBooklet and the free flag from CCHolder, so a booklet must
     * be set there first, as openBookletReader does. A missing file or any Throwable, including
     * running out of memory, returns null.
     */
    private static Bitmap getPageThumb(IPageLoaderItem iPageLoaderItem, int size) {
        Bitmap result = null;
        try {
            String pageId = iPageLoaderItem.getPageLoaderItemId();
            String path = ContentDownloadUtils.getBookletImagesDir(GeneralBooklet.getBooket(), CCHolder.getInstance().isFree()) + File.separator + pageId + ".png";
            File file = new File(path);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions, so the sample size is chosen before
                // any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = calculateInSampleSize(options, size, size);
                options.inJustDecodeBounds = false;
                result = BitmapFactory.decodeFile(path, options);
            }
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
        return result;
    }

    /**
     * Example: a 1600x1200 image with 100x100 requested has halves of 800x600. The loop doubles
     * through 2 and 4 to 8, where 100 is no longer above 100, so it returns 8 and the bitmap
     * decodes at 200x150. Images already within the request return 1.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * Inside one transaction it removes each sub-issue's elements and parts rows, the sub-issues,
     * the booklet, and the elements rows for its issue id, then deletes the content, images and
     * shared-files directories. An exception before setTransactionSuccessful rolls the rows back.
     * A failure while deleting folders comes after that call, so the row deletions still commit.
     */
    public static void deleteBooklet(boolean isFree, String bookletId, int dbId) {
        Dao dao = Dao.getInstance(QuadeRexApp.getContext());
        dao.getWritableDatabase().beginTransaction();
        try {
            Booklet booklet = dao.getBookletById(dbId);
            List<SubIssue> subIssues = dao.getPdfsBelongsToBooklet(booklet);
            for (SubIssue subIssue : subIssues) {
                List<Element> elements = dao.getElementsForCC(subIssue);
                for (Element element : elements) {
                    dao.removeObjectFromDatabase(element);
                }
                dao.getWritableDatabase().execSQL("DELETE FROM parts WHERE PART_SUBISUSE_ID = ?", new Object[] { subIssue.getObjectId() });
                dao.removeObjectFromDatabase(subIssue);
            }
            Dao.getInstance(QuadeRexApp.getContext()).removeObjectFromDatabase(booklet);
            dao.getWritableDatabase().execSQL("DELETE FROM elements WHERE elemnt_id_issue = ?", new Object[] { booklet.getIssueId() });
            dao.getWritableDatabase().setTransactionSuccessful();
            // Folders are located by bookletId, while the rows above were found through dbId.
            FileUtils.deleteDirectory(new File(ContentDownloadUtils.getBookletContentDir(bookletId)));
            FileUtils.deleteDirectory(new File(ContentDownloadUtils.getBookletImagesDir(bookletId, isFree)));
            FileUtils.deleteDirectory(new File(ContentDownloadUtils.getBookletSharedFilesDir(bookletId)));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            dao.getWritableDatabase().endTransaction();
        }
    }
}
