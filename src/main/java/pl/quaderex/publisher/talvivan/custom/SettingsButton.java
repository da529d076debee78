/*
 * Plain Button carrying caller-set integer and string ids and an active flag. The three
 * constructors only forward to Button, so it can be inflated from layouts.
 */
package pl.quaderex.publisher.talvivan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SettingsButton extends Button {

	private int mIntId;
	private String mStringId;
	private boolean mActive;

	public SettingsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsButton(Context context) {
		super(context);
	}

	public int getIntId() {
		return mIntId;
	}

	public void setIntId(int id) {
		this.mIntId = id;
	}

	public String getStringId() {
		return mStringId;
	}

	public void setStringId(String stringId) {
		this.mStringId = stringId;
	}

	public boolean isActive() {
		return mActive;
	}

	/**
	 * Only stores the flag; unlike setEnabled it changes neither clickability nor appearance.
	 */
	public void setActive(boolean enabled) {
		this.mActive = enabled;
	}

}
