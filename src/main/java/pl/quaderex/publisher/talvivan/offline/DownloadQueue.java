/*
 * Runs background tasks on one shared single-thread executor, so downloads and loads run one at a
 * time in submission order. Pending downloads are DownloadItem rows with status 0. Tasks set them
 * to 1 when they finish or are cancelled, and restoreQueue restarts any still at 0. mCurrentId
 * names the download in progress, or BASE_ID when there is none.
 */
package pl.quaderex.publisher.talvivan.offline;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.quaderex.publisher.talvivan.base.LoadAsyncTask;
import pl.quaderex.publisher.talvivan.model.DownloadItem;

public class DownloadQueue {

	private static final int MAX = 1;

	private static final int BASE_ID = -1;

	static ExecutorService mExecutor = Executors.newFixedThreadPool(MAX);

	private static DownloadQueue sInstance;

	private volatile int mCurrentId = BASE_ID;

	public static synchronized DownloadQueue getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadQueue();
		}
		return sInstance;
	}

	public void restoreQueue() {
		List<DownloadItem> list = DownloadItem.find(DownloadItem.class, "status = ?", "0");
		runItems(list);
	}

	private static void runItems(List<DownloadItem> list) {
		// Tasks started here get no DownloadItem, so nothing would mark the row later. It is set
		// to 1 up front, and a later restoreQueue skips it even if this run does not finish.
		for (DownloadItem i : list) {
			i.setStatus(1);
			i.save();
			BackgroundAsyncTask task = new BackgroundDownloadAsyncTask(i.getItemid());
			task.executeOnExecutor(mExecutor);
		}
	}

	public boolean inQueue(int id) {
		List<DownloadItem> list = DownloadItem.find(DownloadItem.class, "status = ? AND itemid= ?", "0", "" + id);
		return list != null && list.size() > 0;
	}

	public void setCurrentId(int id) {
		mCurrentId  = id;
	}

	public boolean checkIsCurrent(int id) {
		// Also true when nothing is downloading, e.g. after resetId, since mCurrentId is then
		// BASE_ID.
		return mCurrentId == id || mCurrentId == BASE_ID;
	}

	public void execute(LoadAsyncTask task, Object ... params) {
		task.executeOnExecutor(mExecutor, params);
	}

	public void execute(BackgroundAsyncTask task, int itemId) {
		// The new DownloadItem is saved pending (status 0) before the task is queued, so inQueue
		// finds it and restoreQueue starts it again after a restart.
		DownloadItem item = new DownloadItem();
		item.setItemid(itemId);
		item.save();
		task.setDownloadItem(item);
		task.executeOnExecutor(mExecutor);
	}

	public static void finish() {
		// After shutdown, the static executor rejects new tasks, while getInstance keeps returning
		// the same instance.
		mExecutor.shutdown();
	}

	public synchronized void resetId() {
		mCurrentId = BASE_ID;
	}

}
