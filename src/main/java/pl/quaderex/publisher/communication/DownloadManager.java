/*
 * Runs each download as a task on a shared pool of four threads. A task writes to a ".part" file
 * and renames it to the target once the stream ends. Each outcome is posted to the listener
 * through a main-looper Handler: start, finished, error or cancelled. releaseInstance shuts the
 * pool down with interrupts, and the copy loop checks for that interrupt to cancel.
 */
package pl.quaderex.publisher.communication;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.quaderex.publisher.util.StorageManger;

/**
 * Downloads files in the background into the app's storage (a path relative to
 * StorageManger.getBasePath()) and tells a listener, on the main thread, how it went. The finished
 * and cancelled calls name the downloaded URL.
 */
public class DownloadManager {

	public interface DownloadListener {
		void onDownloadStart(String uri, int size);

		void onDownloadProgress(String uri, int progress);

		void onDownloadFinished(String uri, int size);

		void onDownloadError(int errorCode);

		void onDownloadCanceled(String uri);
	}

	private static DownloadManager sInstance;

	/**
	 * At most four downloads run at once; further calls wait in the pool's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

	/**
	 * Listener callbacks always run on the main thread, whichever worker thread finished the task.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	/** Stops the running downloads; the next getInstance starts afresh. */
	public static synchronized void releaseInstance() {
		if (sInstance != null) {
			// shutdownNow interrupts the running tasks and drops the queued ones. The interrupt is
			// what makes the copy loop below cancel.
			sInstance.mExecutor.shutdownNow();
			sInstance = null;
		}
	}

	/**
	 * Downloads url into storagePath. size is the expected size, -1 when unknown; a positive
	 * timestamp (seconds) keeps a stored file that is not older than it.
	 */
	public void download(final String url, final int size, final long timestamp, final String storagePath,
			final DownloadListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(StorageManger.getBasePath() + storagePath);
				// The timestamp is in seconds and lastModified() is in milliseconds: a timestamp
				// of 1700 compares against 1,700,000 ms. A missing file reports 0 and so is always
				// downloaded.
				if (timestamp > 0 && file.lastModified() >= timestamp * 1000L) {
					post(listener, url, size, 0);
					return;
				}
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Any status but 200 is reported as the error code, e.g. 404 reaches
					// onDownloadError(404), and nothing is written.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						post(listener, url, size, connection.getResponseCode());
						return;
					}
					// This is -1 when the server sends no length, and that value is what
					// onDownloadStart and onDownloadFinished then receive.
					final int length = connection.getContentLength();
					start(listener, url, length);
					file.getParentFile().mkdirs();
					// Writing to a sibling ".part" file means the target path only ever holds a
					// complete file.
					File part = new File(file.getPath() + ".part");
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
						byte[] buffer = new byte[8192];
						int read;
						// The interrupt is only checked between reads, so a blocked read delays
						// cancelling until it returns.
						while ((read = in.read(buffer)) > -1) {
							if (Thread.currentThread().isInterrupted()) {
								part.delete();
								cancel(listener, url);
								return;
							}
							out.write(buffer, 0, read);
						}
					}
					// The rename runs after try-with-resources has closed both streams, so the
					// output is flushed first.
					part.renameTo(file);
					// This reports the server's content length, not the size the caller passed.
					post(listener, url, length, 0);
				} catch (Exception e) {
					// Any exception, including a bad URL or an I/O failure, becomes error code -1.
					post(listener, url, size, -1);
				}
			}
		});
	}

	private void start(final DownloadListener listener, final String url, final int size) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadStart(url, size);
			}
		});
	}

	private void cancel(final DownloadListener listener, final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadCanceled(url);
			}
		});
	}

	/** Finished for errorCode 0, else the error (an HTTP status, or -1 when the transfer failed). */
	private void post(final DownloadListener listener, final String url, final int size, final int errorCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (errorCode == 0) {
					listener.onDownloadFinished(url, size);
				} else {
					listener.onDownloadError(errorCode);
				}
			}
		});
	}
}
