/*
 * Keeps the settings in one private SharedPreferences file behind a process-wide singleton. Every
 * getter falls back to a fixed default when its key is absent. Every setter writes through
 * apply(), so the change is visible to the next read at once and is written to disk in the
 * background. Logging out removes both user keys, which is what turns shouldAutologUser() false.
 */
package pl.quaderex.publisher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import pl.quaderex.publisher.objects.customauth.CustomUser;

/**
 * The app's settings, kept in one SharedPreferences file: the last logged user, the custom
 * authentication user, library sort and view, reader mode and contrast, the booklet text zoom and
 * named boolean and long settings.
 */
public class SettingsManager {

	private static final String PREFS_NAME = "settings";
	private static final String KEY_LAST_LOGGED_USER_ID = "last_logged_user_id";
	private static final String KEY_CUSTOM_USER = "custom_user";
	private static final String KEY_SORT_TYPE = "sort_type";
	private static final String KEY_LIBRARY_VIEW = "library_view";
	private static final String KEY_READER_MODE = "reader_mode";
	private static final String KEY_CONTRAST = "contrast_progress";
	private static final String KEY_FONT_SIZE_IN_WEB = "font_size_in_web";

	/** Title ascending, SettingsFragment's SORT_TYPE_TITLE_ASC. */
	private static final int DEFAULT_SORT_TYPE = 1;
	/** WebView text zoom in percent. */
	private static final int DEFAULT_FONT_SIZE_IN_WEB = 100;

	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static SettingsManager sInstance;

	private final Context mContext;
	private final SharedPreferences mPrefs;

	/**
	 * Only the first caller's context is used; later contexts are ignored once the instance
	 * exists.
	 */
	public static synchronized SettingsManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SettingsManager(context);
		}
		return sInstance;
	}

	protected SettingsManager(Context context) {
		// The application context is kept rather than the caller's. The singleton outlives any
		// activity, so holding an activity here would keep that activity alive.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** True when a user was logged in and not logged out. */
	public boolean shouldAutologUser() {
		// This checks only that the key is present, not its value. Only logOutCustomUser removes
		// the key.
		return mPrefs.contains(KEY_LAST_LOGGED_USER_ID);
	}

	public int getLastLoggedUserId() {
		// -1 means no user id was ever stored.
		return mPrefs.getInt(KEY_LAST_LOGGED_USER_ID, -1);
	}

	public void saveCustomUser(CustomUser user) {
		// The user is stored as a Gson JSON string, replacing any earlier one.
		mPrefs.edit().putString(KEY_CUSTOM_USER, new Gson().toJson(user)).apply();
	}

	/** The stored custom authentication user, or null. */
	public CustomUser loadCustomUser() {
		String json = mPrefs.getString(KEY_CUSTOM_USER, null);
		// The result is null when nothing was saved or after logOutCustomUser().
		return json == null ? null : new Gson().fromJson(json, CustomUser.class);
	}

	public void logOutCustomUser() {
		// Both keys are removed in one edit, so the custom user and the autologin state are
		// cleared together.
		mPrefs.edit().remove(KEY_CUSTOM_USER).remove(KEY_LAST_LOGGED_USER_ID).apply();
	}

	/** The display's width (landscape true) or height (false) in pixels. */
	public int getScreenSize(boolean landscape) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return landscape ? metrics.widthPixels : metrics.heightPixels;
	}

	public int getSortType() {
		// When no sort has been chosen, the default 1 is returned.
		return mPrefs.getInt(KEY_SORT_TYPE, DEFAULT_SORT_TYPE);
	}

	public void setSortType(int sortType) {
		mPrefs.edit().putInt(KEY_SORT_TYPE, sortType).apply();
	}

	/** 0: grid, 1: list (LibraryActivity.LIBRARY_VIEW_GRID / LIBRARY_VIEW_LIST). */
	public int getUserLibraryView() {
		return mPrefs.getInt(KEY_LIBRARY_VIEW, 0);
	}

	public void setUserLibraryView(int view) {
		mPrefs.edit().putInt(KEY_LIBRARY_VIEW, view).apply();
	}

	/** 0: day, 1: night (ReaderSettingsActivity.READER_MODE_DAY / READER_MODE_NIGHT). */
	public int getReaderMode() {
		return mPrefs.getInt(KEY_READER_MODE, 0);
	}

	public void setReaderMode(int mode) {
		mPrefs.edit().putInt(KEY_READER_MODE, mode).apply();
	}

	public int getContrastProgress() {
		return mPrefs.getInt(KEY_CONTRAST, 0);
	}

	public void setContrastProgress(int progress) {
		mPrefs.edit().putInt(KEY_CONTRAST, progress).apply();
	}

	public int getDefaultFontSizeInWeb() {
		return mPrefs.getInt(KEY_FONT_SIZE_IN_WEB, DEFAULT_FONT_SIZE_IN_WEB);
	}

	public void setDefaultFontSizeInWeb(int size) {
		mPrefs.edit().putInt(KEY_FONT_SIZE_IN_WEB, size).apply();
	}

	/**
	 * The caller names the key. It lives in the same file as the fixed keys above, so a caller's
	 * key equal to one of them would overwrite that setting.
	 */
	public void setBoolSetting(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	/** 0 when never set. */
	public long getLongSettings(String key) {
		// Named long settings share the file with the rest and read 0 until set.
		return mPrefs.getLong(key, 0);
	}

	public void setLongSettings(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}
}
