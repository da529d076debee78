/*
 * Shows a bookmark-entry dialog and hands the typed name and description to an
 * AddingBookmarkHandler when confirm is pressed. The constructor stores the handler, onCreate
 * inflates the layout and routes both buttons to this class's onClick, and onClick either just
 * dismisses or reads the two text fields, calls the handler and then dismisses.
 */
package pl.quaderex.publisher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import pl.talvivan.R;

public class DialogAddingBookmark extends Dialog implements View.OnClickListener {

	/**
	 * May be null; onClick then skips the callback but still dismisses the dialog.
	 */
	private AddingBookmarkHandler mAddingBookmarkHandler;

	public DialogAddingBookmark(Context context, AddingBookmarkHandler addingBookmarkHandler) {
		super(context, R.style.dialog_style);
		mAddingBookmarkHandler = addingBookmarkHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	private void setView() {
		setContentView(R.layout.dialog_add_bookmark);

		Button btnAdd = (Button) findViewById(R.id.btn_confirm_note);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel_note);

		if (btnAdd != null) {
			btnAdd.setOnClickListener(this);
		}

		if (btnCancel != null) {
			btnCancel.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view id not listed here falls through the switch and leaves the dialog open.
		switch (v.getId()) {
			case R.id.ll_main_dialog_login :
			case R.id.btn_cancel_note :
				dismiss();
				break;
			case R.id.btn_confirm_note :
				if (mAddingBookmarkHandler != null) {
					EditText nameEdit = (EditText) findViewById(R.id.et_bookmark_name);
					EditText descEdit = (EditText) findViewById(R.id.et_bookmark_description);
					// The handler is called only when both fields exist in the layout; an empty
					// field arrives as an empty string.
					if (nameEdit != null && descEdit != null)
						mAddingBookmarkHandler.onNoteCreated(nameEdit.getText().toString(), descEdit.getText()
								.toString());
				}
				dismiss();
				break;

		}

	}

	public static interface AddingBookmarkHandler {
		public void onNoteCreated(String name, String description);
	}
}
