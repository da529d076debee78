/*
 * Removes a library item's on-disk content and runs such removals on a shared thread pool:
 * deleteOfflineDueItem queues a LibraryItemDeleteAsyncTask on the current executor, and that task
 * calls deleteItem off the main thread.
 */
package pl.quaderex.publisher.talvivan.download.offline;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

import pl.quaderex.publisher.talvivan.download.booklet.BookletUtils;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;

public class LibraryItemDeleteUtils {

    /**
     * Shared by all deletions, at most ten at once; setExecutorService replaces it for later calls
     * only, while tasks already queued keep their executor.
     */
    private static ExecutorService sService = Executors.newFixedThreadPool(10);

    public static void deleteItem(Context context, StorageFileHelper fileHelper, LibraryItem item) {
        // Booklets go to BookletUtils, with the booklet id passed both as text and as a number;
        // other items lose their downloaded file and their unzip directory.
        if (LibraryItem.isBooklet(item)) {
            BookletUtils.deleteBooklet(item.getIsFree(), String.valueOf(item.getBooklet()), item.getBooklet());
        } else {
            File file = new File(fileHelper.getPathForItem(item));
            if (file.exists()) {
                file.delete();
            }
            File dirUnzipped = new File(fileHelper.getUnzipDirPath(context, item.getApiId()));
            try {
                FileUtils.deleteDirectory(dirUnzipped);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    public static ExecutorService getExecutorService() {
        return sService;
    }

    public static void setExecutorService(ExecutorService sService) {
        LibraryItemDeleteUtils.sService = sService;
    }

    public static void deleteOfflineDueItem(Context context, StorageFileHelper fileHelper, LibraryItem item) {
        new LibraryItemDeleteAsyncTask(context, fileHelper, item).executeOnExecutor(getExecutorService());
    }
}
