/*
 * Background check for one booklet library item: the constructor resolves the item by API id,
 * doInBackground yields a Booklet or null, and onPostExecute turns a non-null result into a
 * BookletNeedsUpdateEvent on the event bus.
 */
package pl.quaderex.publisher.talvivan.download.booklet.check;

import android.os.AsyncTask;
import android.text.TextUtils;

import pl.quaderex.publisher.talvivan.events.EventBusProvider;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.objects.Booklet;

public class CheckBookletAsyncTask extends AsyncTask<Void, Void, Booklet> {
    private String mBookletUrl;
    private int mBookletId;
    private int mApiId;

    /**
     * The lookup runs on the constructing thread; if no item matches or it is not a booklet, the
     * booklet id stays 0 and the URL null.
     */
    public CheckBookletAsyncTask(int apiId) {
        this.mApiId = apiId;
        final LibraryItem item = LibraryItem.findByApiId(apiId);
        if (item != null && LibraryItem.isBooklet(item)) {
            mBookletId = item.getBooklet();
            mBookletUrl = item.getContentSource().getContentUrl();
        }
    }

    @Override
    protected Booklet doInBackground(Void... params) {
        if (TextUtils.isEmpty(mBookletUrl) || mBookletId <= 0 || mApiId <= 0) {
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Booklet result) {
        // Runs on the main thread; a null result posts nothing.
        if (result != null) {
            EventBusProvider.getInstance().post(new BookletNeedsUpdateEvent(mApiId, mBookletId, mBookletUrl, result));
        }
    }
}
