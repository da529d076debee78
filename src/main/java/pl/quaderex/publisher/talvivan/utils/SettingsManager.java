package pl.quaderex.publisher.talvivan.utils;

import android.content.Context;

/**
 * The talvivan screens' name for the app's settings. It is the same concept as
 * pl.quaderex.publisher.SettingsManager, which holds all of them; callers use that one.
 */
public class SettingsManager extends pl.quaderex.publisher.SettingsManager {

	protected SettingsManager(Context context) {
		super(context);
	}
}
