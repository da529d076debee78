/*
 * Static factory methods that build, style and show the app's dialogs and return them, or nothing,
 * to the caller. Most methods give the window a transparent background before show(). The generic
 * loading, message and confirmation dialogs are built inline, while the rest construct a dedicated
 * Dialog subclass and pass the caller's handler into it. Callers keep a returned loading dialog to
 * dismiss it later, since the user cannot cancel it.
 */
package pl.quaderex.publisher.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import pl.talvivan.R;
import pl.quaderex.publisher.objects.IGetObject;
import pl.quaderex.publisher.widget.topbar.actionmenu.ActionMenuDialog;
import pl.quaderex.publisher.widget.topbar.filter.FilterDialog;

public class DialogHelper {

	public static Dialog showLoadingDialog(Context context) {
		// The full-screen, no-action-bar theme makes the loading layout cover the whole screen;
		// setCancelable(false) blocks back-press dismissal, so the caller must dismiss the
		// returned dialog.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.show();
		return dialog;
	}

	public static Dialog showLoadingDialog(Context context, boolean showProgressBar) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.loading_dialog);
		// Only the progress bar is hidden; the rest of the loading layout is shown either way.
		dialog.findViewById(R.id.loading_dialog_progressbar).setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
		// show() throws BadTokenException when the context's window can no longer host a dialog,
		// such as a finishing activity; the exception is swallowed and the unshown dialog is still
		// returned.
		try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
		return dialog;
	}

	public static Dialog showMessageDialog(Context context, int titleId, int messageId, final OnMessageListener l) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(titleId);
		alert.setMessage(messageId);
		alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Dismisses first and then notifies, so onClose runs with the dialog already
				// closing.
				dialog.dismiss();
				if (l != null) {
					l.onClose();
				}
			}
		});
		Dialog dialog = alert.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		return dialog;
	}

	public static Dialog showConfirmationDialog(Context context, int titleId, int messageId, final OnConfirmationListener l) {
		// Resolves both resource ids to strings and delegates, so both overloads share one builder
		// path.
		return showConfirmationDialog(context, context.getString(titleId), context.getString(messageId), l);
	}
	
	public static Dialog showConfirmationDialog(Context context, CharSequence title, CharSequence message, final OnConfirmationListener l) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// A null title leaves the dialog untitled; the message is set unconditionally.
		if(title != null) {
			alert.setTitle(title);			
		}
		alert.setMessage(message);
		alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Here the listener is notified before dismissal, whereas the message dialogs
				// notify after.
				if (l != null) {
					l.onConfirmed();
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (l != null) {
					l.onCancelled();
				}
				// cancel() rather than dismiss(), so any cancel listener on the dialog also fires.
				dialog.cancel();
			}
		});
		Dialog dialog = alert.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		return dialog;
	}

	public static interface OnMessageListener {
		public void onClose();
	}

	public static interface OnConfirmationListener {
		public void onConfirmed();

		public void onCancelled();
	}

	/**
	 * Filter dialog
	 */
	public static Dialog showFilterDialog(Context context, boolean showProgressBar) {
		// Builds the same uncancellable full-screen loading dialog as showLoadingDialog(Context).
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.show();
		return dialog;
	}

	/**
	 * Returns nothing, so the caller learns about the dialog only through the
	 * OnDialogShowStateChanged callback it passes in.
	 */
	public static void showFilterDialog(Context context, FilterDialog.OnDialogShowStateChanged object) {
		FilterDialog filter = new FilterDialog(context);
		filter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		filter.setOnDialogShowStateChanged(object);
		filter.show();
	}

	public static Dialog showActionMenu(Context context, ActionMenuDialog.OnActionDialogClicked object, int id, int margin) {
		// id and margin go straight to the ActionMenuDialog constructor, which decides how they
		// are used.
		final ActionMenuDialog dialog = new ActionMenuDialog(context, id, margin);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOnActionDialogClicked(object);
		dialog.show();
		return dialog;
	}

    public static Dialog showDetialsInformationDialog(Context context, InformationDialog.InfomrationDialogHelper informationDialogHelper, IGetObject informationItem) {

        InformationDialog dialog = new InformationDialog(context, informationDialogHelper, informationItem);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        return dialog;
    }
	
	/**
	 * Same flow as the resource-id overload, but takes literal strings and keeps the builder's
	 * default window background.
	 */
	public static Dialog showMessageDialog(Context context, String title, String message, final OnMessageListener l) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if (l != null) {
					l.onClose();
				}
			}
		});
		Dialog dialog = alert.create();

		dialog.show();

		return dialog;
	}
	
	/**
	 * Like the show methods below, keeps no reference to the dialog, so its callback or the dialog
	 * itself is the only way back to the caller.
	 */
	public static void showTableOfContent(Context context, DialogTableOfContent.OnTableOfContentDialogClicked onTableOfContentDialogClicked, int currentPage) {

        DialogTableOfContent dialog = new DialogTableOfContent(context, onTableOfContentDialogClicked, currentPage);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
	}

	public static void showSettingsDialog(Context context) {
        DialogSettings dialog = new DialogSettings(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
	}

	public static void showDialogNetowrkSettings(Context context) {
		DialogNetworkSettings dialog = new DialogNetworkSettings(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * The manager is handed to the dialog, which reports the yes/no answer and dismisses itself.
	 */
	public static void showContentWaringDialog(Context context, DialogContentWarning.DialogWarningManager dialogWarningManager) {
		DialogContentWarning dialog = new DialogContentWarning(context, dialogWarningManager);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}
	
	public static void showLoginDialog(Context context, DialogLogin.DialogLoginHelper dialogLoginHelper) {
		DialogLogin dialog = new DialogLogin(context, dialogLoginHelper);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	public static void showAddBookmarkDialog(Context context, DialogAddingBookmark.AddingBookmarkHandler addingBookmarkHandler) {
		DialogAddingBookmark dialog = new DialogAddingBookmark(context, addingBookmarkHandler);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

}
