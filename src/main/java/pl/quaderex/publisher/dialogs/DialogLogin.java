/*
 * Shows a login dialog whose button reads the login and password fields and hands both strings to
 * the helper given at construction, then closes. The helper may be null, in which case the click
 * only dismisses.
 */
package pl.quaderex.publisher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import pl.talvivan.R;

/**
 * Asks for a login and a password and passes them to the helper.
 */
public class DialogLogin extends Dialog implements View.OnClickListener {

	public interface DialogLoginHelper {
		void onLoginClicked(String login, String password);
	}

	private DialogLoginHelper mDialogLoginHelper;

	public DialogLogin(Context context, DialogLoginHelper dialogLoginHelper) {
		super(context, R.style.dialog_style);
		mDialogLoginHelper = dialogLoginHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		findViewById(R.id.btn_dialog_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mDialogLoginHelper != null) {
			// The fields are read at click time; empty fields are passed as empty strings, not
			// null.
			mDialogLoginHelper.onLoginClicked(((EditText) findViewById(R.id.et_dialog_login)).getText().toString(),
					((EditText) findViewById(R.id.et_dialog_password)).getText().toString());
		}
		// The dialog closes after the helper has run, and also when there is no helper.
		dismiss();
	}
}
