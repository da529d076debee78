/*
 * Deletes a library item's stored files on a background thread through
 * LibraryItemDeleteUtils.deleteItem, then, back on the main thread, deletes the item record itself
 * only when the file removal finished without throwing.
 */
package pl.quaderex.publisher.talvivan.download.offline;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;

public class LibraryItemDeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Held weakly so a queued task does not keep the Context alive; if it has been collected,
     * nothing is deleted and the result is false.
     */
    private WeakReference<Context> mContextRef;
    private StorageFileHelper mFileHelper;
    private LibraryItem mItem;

    public LibraryItemDeleteAsyncTask(Context context, StorageFileHelper fileHelper, LibraryItem item) {
        this.mContextRef = new WeakReference<Context>(context);
        this.mFileHelper = fileHelper;
        this.mItem = item;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        if (mContextRef != null && mContextRef.get() != null && mItem != null && mItem.getApiId() != null) {
            try {
                // Any Throwable, including the RuntimeException deleteItem raises when the unzip
                // directory cannot be removed, leaves the result false.
                LibraryItemDeleteUtils.deleteItem(mContextRef.get(), mFileHelper, mItem);
                result = true;
            } catch (Throwable t) {
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if (isSuccess != null && isSuccess) {
            mItem.delete();
        }
    }
}
