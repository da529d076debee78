/*
 * Downloads the content of one library item, found by its api id, on the download queue's worker
 * thread. onLoad records the id as the queue's current one and fetches the file through
 * ContentDownloadUtils. onResult marks the item downloaded on success and always clears the
 * current id, so the queue again reports no active download.
 */
package pl.quaderex.publisher.talvivan.offline;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.model.ContentSource;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.ssl.AllSocketFactory;
import pl.quaderex.publisher.main.QuadeRexApp;

public class BackgroundDownloadAsyncTask extends BackgroundAsyncTask {

	private final int mId;

	private final StorageFileHelper mFileHelper = new StorageFileHelper();

	private LibraryItem mLibraryItem;

	/**
	 * Set when no LibraryItem matches the id; onLoad then returns null, so onResult saves nothing.
	 */
	private boolean dontExecute;

	public BackgroundDownloadAsyncTask(int id) {
		super();
		mId = id;
		// Runs the database query inside the constructor, on whatever thread creates the task;
		// only the first matching row is used.
		List<LibraryItem> items = LibraryItem.find(LibraryItem.class, " api_id = ?", "" + mId);
		if (items.size() > 0) {
			mLibraryItem = items.get(0);
		} else {
			dontExecute = true;
		}
	}

	@Override
	public void onResult(Object result) {
		// Only a non-null result from onLoad marks the item downloaded; beforeSaved is called
		// before the flag is set and the row is saved.
		if (result != null) {
			mLibraryItem.beforeSaved();
			mLibraryItem.setDownloaded(true);
			mLibraryItem.save();
		}
		DownloadQueue.getInstance().resetId();
	}

	@Override
	public Object onLoad(Object... params) {
		// Set before the missing-item check, so even a task with no item is briefly current until
		// onResult resets the id.
		DownloadQueue.getInstance().setCurrentId(mId);

		// Source id 1 (or none) is Virtualo, any other source is Embuk
		return dontExecute ? null : LibraryItem.isBooklet(mLibraryItem) ? ContentDownloadUtils.obtainBooklet(mLibraryItem) : (mLibraryItem.getContentSource().getSourceId() != null && mLibraryItem.getContentSource().getSourceId() != ContentSource.VIRTUALO) ? ContentDownloadUtils.downloadContentFromEmbuk(mLibraryItem, QuadeRexApp.getContext()) : ContentDownloadUtils.downloadContentFromVirtualo(mLibraryItem, QuadeRexApp.getContext());
	}

	private void makeRequestFor(String url, FileOutputStream outputStream, AllSocketFactory allSocketFactory, Proxy proxy, String authString) {
		try {
			URL l = new URL(url);
			HttpsURLConnection.setFollowRedirects(true);
			HttpsURLConnection urlConnection = (HttpsURLConnection) l.openConnection(proxy);
			urlConnection.setReadTimeout(30000);
			urlConnection.setUseCaches(true);
			urlConnection.setInstanceFollowRedirects(true);

			urlConnection.addRequestProperty("WWW-Authenticate", authString);
			urlConnection.addRequestProperty("Authorization", authString);
			urlConnection.addRequestProperty("Proxy-Authenticate", authString);
			urlConnection.addRequestProperty("Proxy-Authorization", authString);

			InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[1024];
			int read;
			while ((read = inputStream.read(buffer)) > -1) {
				outputStream.write(buffer, 0, read);
			}
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no DownloadItem is attached. Only
	 * DownloadQueue.execute(BackgroundAsyncTask, int) attaches one; tasks started by runItems have
	 * none.
	 */
	@Override
	public void setItemId(int item) {
		if (getDownloadItem() != null) {
			getDownloadItem().setItemid(item);
		}
	}

}
