/*
 * Base for offline background jobs: subclasses implement onLoad, which runs on the worker thread,
 * and onResult, which runs on the UI thread with onLoad's return value. When a DownloadItem is
 * attached, finishing or cancelling sets it to status 1 and saves it, so it no longer counts as
 * pending (status 0).
 */
package pl.quaderex.publisher.talvivan.offline;

import android.os.AsyncTask;

import pl.quaderex.publisher.talvivan.model.DownloadItem;

public abstract class BackgroundAsyncTask extends AsyncTask<Object, Object, Object> {

    private DownloadItem mItem;

    @Override
    protected Object doInBackground(Object... params) {
        return onLoad(params);
    }

    @Override
    protected void onPostExecute(Object object) {
		if (getDownloadItem() != null) {
			getDownloadItem().setStatus(1);
			getDownloadItem().save();
		}
        onResult(object);
        super.onPostExecute(object);
    }

	@Override
	protected void onCancelled(Object result) {
		if (getDownloadItem() != null) {
			getDownloadItem().setStatus(1);
			getDownloadItem().save();
		}
		super.onCancelled(result);
	}

	protected void setDownloadItem(DownloadItem t) {
        mItem = t;
    }

    public DownloadItem getDownloadItem() {
        return mItem;
    }

	public abstract Object onLoad(Object... params);

	public abstract void onResult(Object result);

	public abstract void setItemId(int item);

}
