/*
 * Builds an alert whose positive button opens the system wireless settings through the given
 * context, while the negative button only closes it.
 */
package pl.quaderex.publisher.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import pl.talvivan.R;

/**
 * Tells that there is no connection and offers the device's network settings.
 */
public class DialogNetworkSettings extends AlertDialog {

	public DialogNetworkSettings(final Context context) {
		super(context);
		setMessage(context.getString(R.string.no_connection));
		setButton(BUTTON_POSITIVE, context.getString(R.string.network_settings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The settings screen is started with the context passed to the constructor.
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		// A null listener means the cancel button does nothing beyond the AlertDialog's own
		// dismissal.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
	}
}
