/*
 * A dialog whose only content is a list built in onCreate from the string array resource mMenuId;
 * a tap reports the menu id and position to the listener and closes the dialog.
 */
package pl.quaderex.publisher.widget.topbar.actionmenu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pl.talvivan.R;

/**
 * A top bar's menu: the entries of a string array (UtilsTopBar's ACTION_MENU_* ids), shown at the
 * top right, margin pixels below the top; a choice is passed on by its position.
 */
public class ActionMenuDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnActionDialogClicked {
		void onActionClicked(int menuId, int position);
	}

	private final int mMenuId;
	private final int mMargin;
	private OnActionDialogClicked mOnActionDialogClicked;

	public ActionMenuDialog(Context context, int menuId, int margin) {
		super(context, R.style.dialog_style);
		mMenuId = menuId;
		mMargin = margin;
	}

	public void setOnActionDialogClicked(OnActionDialogClicked onActionDialogClicked) {
		mOnActionDialogClicked = onActionDialogClicked;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
				getContext().getResources().getStringArray(mMenuId)));
		list.setOnItemClickListener(this);
		setContentView(list);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// With TOP gravity, y is the distance in pixels from the top, so a margin of 80 puts the
		// menu 80 pixels down at the right edge.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.y = mMargin;
		getWindow().setAttributes(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnActionDialogClicked != null) {
			// The menu id is passed back so that one listener can tell apart the several menus it
			// opened.
			mOnActionDialogClicked.onActionClicked(mMenuId, position);
		}
		// Closes after every choice, also when no listener is set.
		dismiss();
	}
}
