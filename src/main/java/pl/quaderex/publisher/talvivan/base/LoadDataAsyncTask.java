/*
 * Runs a background load for a LoadDataInBackground callback while a non-cancelable, transparent
 * loading dialog covers the screen. onPreExecute takes the context from the callback to show the
 * dialog, doInBackground calls loadData on a worker thread, and onPostExecute removes the dialog
 * and then delivers the result through onLoadDataResult on the UI thread. Cancellation and destroy
 * only remove the dialog.
 */
package pl.quaderex.publisher.talvivan.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.talvivan.R;

/**
 * A generic extension of {@link android.os.AsyncTask} that takes dependency on
 * {@link LoadDataInBackground}. The dependency supplies the context for the loading dialog,
 * loads the data in background and receives the result.
 * 
 */
public class LoadDataAsyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Weak, so the task does not keep its callback alive; the background and result steps skip the
	 * callback once it has been collected.
	 */
	private final WeakReference<LoadDataInBackground> mLoadDataInBackground;
	private Dialog mLoadingDialog;

	public LoadDataAsyncTask(final LoadDataInBackground loadDataInBackground) {
		super();
		mLoadDataInBackground = new WeakReference<>(loadDataInBackground);
	}

	@Override
	protected void onPreExecute() {
		mLoadingDialog = showLoadingDialog(mLoadDataInBackground.get().getContext());
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		LoadDataInBackground loadDataInBackground = mLoadDataInBackground.get();
		// Yields null when the callback is gone, and onPostExecute then has nobody to deliver it
		// to.
		return loadDataInBackground != null ? loadDataInBackground.loadData(params) : null;
	}

	@Override
	protected void onPostExecute(Object result) {
		destroyDialog();
		LoadDataInBackground loadDataInBackground = mLoadDataInBackground.get();
		if (loadDataInBackground != null) {
			loadDataInBackground.onLoadDataResult(result);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		destroyDialog();
		super.onCancelled();
	}

	private Dialog showLoadingDialog(final Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.czas_czytania_loding_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
		return dialog;
	}

	private void destroyDialog() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// Cleared so later destroy or cancel calls are no-ops.
			mLoadingDialog = null;
		}
	}

	public void destroy() {
		destroyDialog();
	}

	/**
	 * getContext is called on the UI thread before loading, loadData on the worker thread, and
	 * onLoadDataResult on the UI thread afterwards.
	 */
	public interface LoadDataInBackground {
		Context getContext();

		Object loadData(Object... params);

		void onLoadDataResult(Object result);
	}

}
