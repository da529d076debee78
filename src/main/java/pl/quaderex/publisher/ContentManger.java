/*
 * Fixes which publisher flavour the build is and derives content settings from it. The type is a
 * constant 7, so applicationType() always returns 7 and isMalemenProductionContent() is always
 * false in this build. countImageSize reads the display size through the SettingsManager
 * singleton.
 */
package pl.quaderex.publisher;

import android.content.Context;

import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.ui.util.IPageLoaderItem;

/**
 * Build-wide content settings: which publisher's flavour this build is (the index of
 * QuadeRexApp's switch of versions).
 */
public class ContentManger {

	/** Application type of this build: 7, the talvivan flavour (versions.TalviVan). */
	private static final int APPLICATION_TYPE = 7;

	public static int applicationType() {
		return APPLICATION_TYPE;
	}

	/** Malemen (type 2) serves its own production content. */
	public static boolean isMalemenProductionContent() {
		return applicationType() == 2;
	}

	/**
	 * The width a booklet image is asked for in: the width of the screen of the given context
	 * (the application's when null).
	 */
	public static int countImageSize(IPageLoaderItem item, Context context) {
		// The item is never consulted. getScreenSize(true) returns DisplayMetrics.widthPixels,
		// which is the width in the current orientation: a 1080x1920 screen held upright gives
		// 1080.
		return SettingsManager.getInstance(context != null ? context : QuadeRexApp.getContext()).getScreenSize(true);
	}
}
