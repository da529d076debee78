/*
 * Shows an item's title and description with an OK button and reports the close to the helper. Any
 * dismissal triggers the report, whether by OK, back or a touch outside.
 */
package pl.quaderex.publisher.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import pl.talvivan.R;
import pl.quaderex.publisher.objects.IGetObject;

/**
 * Shows an item's title and description; its closing is reported to the helper.
 */
public class InformationDialog extends AlertDialog {

	public interface InfomrationDialogHelper {
		void onInformationClosed(IGetObject item);
	}

	public InformationDialog(Context context, final InfomrationDialogHelper helper, final IGetObject item) {
		super(context);
		setTitle(item.getObjectTitle());
		setMessage(item.getObjectDescription());
		// A null click listener lets the OK button just dismiss, which then runs the dismiss
		// listener below.
		setButton(BUTTON_POSITIVE, context.getString(R.string.btn_ok), (OnClickListener) null);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The helper is optional; when present it gets the same item the dialog showed.
				if (helper != null) helper.onInformationClosed(item);
			}
		});
	}
}
