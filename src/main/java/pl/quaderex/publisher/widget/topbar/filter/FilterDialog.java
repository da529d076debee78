/*
 * A dialog with a text field and an apply button. The show and dismiss listeners are set in
 * onCreate and report to the handler given with setOnDialogShowStateChanged. Apply stores the text
 * and dismisses, so every way of closing ends in onDialogClosed.
 */
package pl.quaderex.publisher.widget.topbar.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import pl.talvivan.R;

/**
 * Asks for a filter text; tells the listener when it shows and when it closes, with the text
 * entered (null when cancelled).
 */
public class FilterDialog extends Dialog {

	public interface OnDialogShowStateChanged {
		void onDialogShown();

		void onDialogClosed(String filter);
	}

	private OnDialogShowStateChanged mOnDialogShowStateChanged;
	private String mFilter;

	public FilterDialog(Context context) {
		super(context, R.style.dialog_style);
	}

	public void setOnDialogShowStateChanged(OnDialogShowStateChanged onDialogShowStateChanged) {
		mOnDialogShowStateChanged = onDialogShowStateChanged;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_filter);
		findViewById(R.id.btn_filter_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read only here, on apply; an empty field gives "" rather than null.
				mFilter = ((EditText) findViewById(R.id.et_filter)).getText().toString();
				dismiss();
			}
		});
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (mOnDialogShowStateChanged != null) mOnDialogShowStateChanged.onDialogShown();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs for apply and for a cancel alike; mFilter tells them apart, staying null
				// unless apply stored a text.
				if (mOnDialogShowStateChanged != null) mOnDialogShowStateChanged.onDialogClosed(mFilter);
			}
		});
	}
}
