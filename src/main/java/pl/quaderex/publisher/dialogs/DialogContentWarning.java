/*
 * Shows a yes/no content warning whose title, text and button labels come from
 * QuadeRexApp.getApkVersion(), keeping the layout's own text for any value that is null. A click
 * on either button reports the answer to a DialogWarningManager and dismisses. Only "yes" also
 * stores the "setting_warning_was_shown" flag through SettingsManager. onDetachedFromWindow drops
 * the manager and listener references once the dialog leaves its window.
 */
package pl.quaderex.publisher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.talvivan.R;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.main.QuadeRexApp;

public class DialogContentWarning extends Dialog {

	private DialogWarningManager mDialogWarningManager = null;

	public DialogContentWarning(Context context, DialogWarningManager dialogWarningManager) {
		super(context, R.style.dialog_style);
		mDialogWarningManager = dialogWarningManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_content_warning);

		Button btnYes = (Button) findViewById(R.id.btn_dialog_warning_yes);
		Button btnNo = (Button) findViewById(R.id.btn_dialog_warning_no);

		if (btnYes != null) {
			if (QuadeRexApp.getApkVersion().getWarningTextConfirm() != null)
				btnYes.setText(QuadeRexApp.getApkVersion().getWarningTextConfirm());
			// Both buttons share one listener that tells them apart by view id.
			btnYes.setOnClickListener(mListener);
		}
		if (btnNo != null) {
			if (QuadeRexApp.getApkVersion().getWarningTextCancel() != null)
				btnNo.setText(QuadeRexApp.getApkVersion().getWarningTextCancel());
			btnNo.setOnClickListener(mListener);
		}

		setText(R.id.tv_dialog_warning_text, QuadeRexApp.getApkVersion().getWarningText());
		setText(R.id.tv_dialog_warning_title, QuadeRexApp.getApkVersion().getWarningTitle());

	}

	/**
	 * A null text skips the view lookup entirely, so the layout's default text stays visible.
	 */
	private void setText(int id, String text) {
		if (text != null) {
			TextView textView = (TextView) findViewById(id);
			if (textView != null)
				textView.setText(text);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The listener checks this field for null before each callback, so no answer is reported
		// after detach.
		mDialogWarningManager = null;
		mListener = null;
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the two known button ids set this, so a click from any other view leaves the
			// dialog open.
			boolean canDismiss = false;
			switch (v.getId()) {
				case R.id.btn_dialog_warning_yes :
					canDismiss = true;
					if (mDialogWarningManager != null)
						mDialogWarningManager.onAnswerClicked(true);
					// Stored only on confirmation; choosing "no" leaves the flag unchanged.
					SettingsManager.getInstance(QuadeRexApp.getContext()).setBoolSetting("setting_warning_was_shown",
							true);
					break;
				case R.id.btn_dialog_warning_no :
					canDismiss = true;
					if (mDialogWarningManager != null)
						mDialogWarningManager.onAnswerClicked(false);
					break;
			}
			if (canDismiss)
				dismiss();
		}
	};

	public static interface DialogWarningManager {
		public void onAnswerClicked(boolean answered);
	}
}
