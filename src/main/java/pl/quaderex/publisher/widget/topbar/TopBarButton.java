/*
 * The button listens to its own clicks from construction. setIcon stores the drawable id that
 * onClick later reports, so it must be called before the button can be pressed.
 */
package pl.quaderex.publisher.widget.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * A top bar's icon button. A press reports the drawable id of its icon, which is the button's id
 * in UtilsTopBar.
 */
public class TopBarButton extends ImageButton implements View.OnClickListener {

	public interface OnTopBarButtonClicked {
		void onButtonCliced(int id);
	}

	private OnTopBarButtonClicked mOnTopBarButtonClicked;
	private int mIconId;

	public TopBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Another setOnClickListener call would replace this listener and stop the reports.
		setOnClickListener(this);
	}

	public void setOnTopBarButtonClicked(OnTopBarButtonClicked onTopBarButtonClicked) {
		mOnTopBarButtonClicked = onTopBarButtonClicked;
	}

	/** Shows the icon; selected marks the button as switched on. */
	public void setIcon(Context context, int iconId, boolean selected) {
		mIconId = iconId;
		setImageDrawable(context.getResources().getDrawable(iconId));
		setSelected(selected);
	}

	@Override
	public void onClick(View v) {
		if (mOnTopBarButtonClicked != null) {
			// Before setIcon runs, the reported id is 0.
			mOnTopBarButtonClicked.onButtonCliced(mIconId);
		}
	}
}
