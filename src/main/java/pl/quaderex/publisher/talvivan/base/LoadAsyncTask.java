/*
 * Runs a subclass-supplied load on a worker thread while a non-cancelable, transparent full-screen
 * loading dialog covers the UI, then hands the result to the subclass. onPreExecute shows the
 * dialog using the weakly held context, doInBackground delegates to onLoad, and onPostExecute
 * removes the dialog before calling onResult on the UI thread. Cancellation and destroy also
 * remove the dialog.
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
 * {@link android.content.Context}. The dependency is used to show a loading dialog while the task runs.
 *
 */
public abstract class LoadAsyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Held weakly so the pending task alone does not keep the context reachable.
	 */
	private final WeakReference<Context> mContext;
	private Dialog mLoadingDialog;

	public LoadAsyncTask(final Context context) {
		super();
		mContext = new WeakReference<>(context);
	}

	@Override
	protected void onPreExecute() {
		mLoadingDialog = showLoadingDialog(mContext.get());
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return onLoad(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The dialog is removed first, so onResult runs with the screen already uncovered.
		destroyDialog();
		onResult(result);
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
				try {
					mLoadingDialog.dismiss();
				} catch (IllegalArgumentException ise) {
					ise.printStackTrace();
				}
			}
			// Cleared so repeated destroy or cancel calls do nothing.
			mLoadingDialog = null;
		}
	}

	public void destroy() {
		destroyDialog();
	}

	public abstract Object onLoad(Object... params);

	public abstract void onResult(Object result);


}
