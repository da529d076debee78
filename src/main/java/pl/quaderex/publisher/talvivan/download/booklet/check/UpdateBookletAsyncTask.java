/*
 * Task holding a library item's API id and a Booklet, the same two values BookletNeedsUpdateEvent
 * carries, and reporting a Boolean from its background step.
 */
package pl.quaderex.publisher.talvivan.download.booklet.check;

import android.os.AsyncTask;

import pl.quaderex.publisher.objects.Booklet;

public class UpdateBookletAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private Booklet mBooklet;
    private String mBookletUrl;
    private int mItemApiId;

    public UpdateBookletAsyncTask(int itemApiId, Booklet booklet) {
        this.mItemApiId = itemApiId;
        this.mBooklet = booklet;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return false;
    }
}
