/*
 * Shows the reader's settings screen, loads the stored values into a brightness bar, spinners and
 * four font buttons, and on confirm writes them back and returns a result to the caller. onCreate
 * reads each stored value and snapshots it into CurrentSettings. saveSettings compares the final
 * widget state with that snapshot to send one analytics event per changed value and to decide
 * whether the result asks for a total reload. Spinner positions map to stored numbers through
 * getSpinnerValue and setSpinnerValue. Brightness maps through the inverse pair getProgressBar and
 * setProgressBar, which need mReaderMode to be set before they run.
 */
package pl.quaderex.publisher.talvivan.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.epub.renderer.Settings;
import pl.quaderex.publisher.talvivan.custom.SettingsButton;
import pl.quaderex.publisher.talvivan.reader.logic.StorageManager;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.util.AnalyticsHandler;

public class ReaderSettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Default stored margin handed to setSpinnerValue when no margin has been saved yet.
	 */
	private static final int MAGIC_NUMBER_FOR_MARGIN = 60;

	/**
	 * Snapshot of what the screen showed when it opened; saveSettings uses it only to decide what
	 * to log and whether a total reload is needed. fonttype holds the 1-based position of the
	 * selected font button, or 0 when none is selected.
	 */
	private static class CurrentSettings {
		public int brightness;
		public boolean nighmode;
		public int fontsize;
		public int lead;
		public int margin;
		public int language;
		public int fonttype;

		public CurrentSettings() {
			brightness = 0;
			nighmode = false;
		}
	}

	public static final int READER_MODE_DAY = 0;
	public static final int READER_MODE_NIGHT = 1;

	/**
	 * Brightness is stored as a base minus the bar progress, with the base picked by mode: a
	 * progress of 30 is stored as 70 in day mode and as 150 in night mode.
	 */
	public static final int READER_MODE_DAY_BASE_VALUE = 100;
	public static final int READER_MODE_NIGHT_BASE_VALUE = 180;

	/**
	 * These CSS fragments serve as the font buttons' string ids and as the stored font family
	 * value, which onCreate matches case-insensitively.
	 */
	public static final String READER_FONT1 = "font-family: sans-serif; font-style: normal;";
	public static final String READER_FONT2 = "font-family: sans-serif; font-style: italic;";
	public static final String READER_FONT3 = "font-family: serif; font-style: normal;";
	public static final String READER_FONT4 = "font-family: serif; font-style: italic;";

	private SeekBar mBrightnessBar;
	private ImageView mBrightnesMinus;
	private ImageView mBrightnesPlus;
	private Button mSaveButton;
	private Spinner mNightSpinner;
	private Spinner mFontSizeSpinner;
	private Spinner mInterliniaSpinner;
	private Spinner mMarginSpinner;
	private Spinner mLanguageSpinner;
	private SettingsButton mButtonArial;
	private SettingsButton mButtonArialItalic;
	private SettingsButton mButtonTimes;
	private SettingsButton mButtonTimesItalic;

	/**
	 * The order in which buttons are added fixes the 1-based font positions compared in onCreate
	 * and saveSettings.
	 */
	private List<SettingsButton> mButtonList;
	private CurrentSettings mCurrentSettings;// aktualne ustawienia, potrzebne
												// do logowania zmian po
												// zapisaniu

	private int mReaderMode;

	private StorageManager mManager;

	/**
	 * Step for the plus and minus icons; SeekBar.setProgress clamps the result to the bar's range.
	 */
	private static final int PROGRESS_JUMP = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czas_czytania_reader_settings_activity);
		getActionBar().setTitle("Ustawienia czytania");
		mManager = new StorageManager(ReaderSettingsActivity.this);

		Settings settings = new Settings();

		mCurrentSettings = new CurrentSettings();

		mButtonList = new ArrayList<SettingsButton>();

		mBrightnessBar = (SeekBar) findViewById(R.id.brightnessBar);

		// Each font button is drawn in its own typeface, so it previews the font it selects.
		Typeface mArial = Typeface.createFromAsset(getAssets(), "cc/arial.ttf");
		Typeface mArialItalic = Typeface.createFromAsset(getAssets(), "cc/ariali.ttf");
		Typeface mTimes = Typeface.createFromAsset(getAssets(), "cc/times.ttf");
		Typeface mTimesItalic = Typeface.createFromAsset(getAssets(), "cc/timesi.ttf");

		mButtonArial = (SettingsButton) findViewById(R.id.arialNormal);
		mButtonArial.setStringId(READER_FONT1);
		mButtonList.add(mButtonArial);

		mButtonArialItalic = (SettingsButton) findViewById(R.id.arialItalic);
		mButtonArialItalic.setStringId(READER_FONT2);
		mButtonList.add(mButtonArialItalic);
		mButtonTimes = (SettingsButton) findViewById(R.id.timesNormal);
		mButtonTimes.setStringId(READER_FONT3);
		mButtonList.add(mButtonTimes);
		mButtonTimesItalic = (SettingsButton) findViewById(R.id.timesItalic);
		mButtonTimesItalic.setStringId(READER_FONT4);
		mButtonList.add(mButtonTimesItalic);

		mButtonArial.setTypeface(mArial);

		mButtonArialItalic.setTypeface(mArialItalic);

		mButtonTimes.setTypeface(mTimes);
		mButtonTimesItalic.setTypeface(mTimesItalic);

		mButtonTimes.setOnClickListener(this);
		mButtonTimesItalic.setOnClickListener(this);
		mButtonArial.setOnClickListener(this);
		mButtonArialItalic.setOnClickListener(this);

		// ustawienie fontu
		String currentId = mManager.getStringValue(R.string.settings_font_family);
		// id ends as the 1-based position of the button matching the stored font. If none matches,
		// no button is selected and the baseline is 0, like saveSettings' count for no button.
		int id = 0;
		for (SettingsButton sb : mButtonList) {
			id++;
			if (sb.getStringId().equalsIgnoreCase(currentId)) {
				selectButton(sb);
				break;
			}
		}
		mCurrentSettings.fonttype = mButtonList.get(id - 1).isActivated() ? id : 0;

		mBrightnesPlus = (ImageView) findViewById(R.id.brightnessPlus);
		mBrightnesPlus.setOnClickListener(this);

		mBrightnesMinus = (ImageView) findViewById(R.id.brightnessMinus);
		mBrightnesMinus.setOnClickListener(this);

		mNightSpinner = (Spinner) findViewById(R.id.nightModeSpinner);
		mNightSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.modeNightArray,
				R.layout.czas_czytania_spinner_item));

		// Must be read before getProgressBar below, since the mode picks the brightness base.
		mReaderMode = SettingsManager.getInstance(this).getReaderMode();

		// A mode other than 0 or 1 leaves the spinner at its default position and nighmode false.
		if (mReaderMode == READER_MODE_DAY) {
			mNightSpinner.setSelection(0);
			mCurrentSettings.nighmode = false;
		} else if (mReaderMode == READER_MODE_NIGHT) {
			mNightSpinner.setSelection(1);
			mCurrentSettings.nighmode = true;
		}

		// Restores the bar from the stored value; setProgressBar also writes it back, but only
		// when it lies between 0 and 100.
		setProgressBar(getProgressBar());
		mCurrentSettings.brightness = mBrightnessBar.getProgress();
		mFontSizeSpinner = (Spinner) findViewById(R.id.fontSizeSpinner);
		mFontSizeSpinner.setAdapter(ArrayAdapter
				.createFromResource(this, R.array.fontSizeArray, R.layout.czas_czytania_spinner_item));
		// The default applies only when nothing is stored; the stored number divided by the
		// spinner step gives the position.
		setSpinnerValue(mFontSizeSpinner, R.string.settings_font_size, settings.fontScale);
		mCurrentSettings.fontsize = getSpinnerValue(mFontSizeSpinner);
		mInterliniaSpinner = (Spinner) findViewById(R.id.spacingSpinner);
		mInterliniaSpinner.setAdapter(ArrayAdapter
				.createFromResource(this, R.array.spacingArray, R.layout.czas_czytania_spinner_item));
		setSpinnerValue(mInterliniaSpinner, R.string.settings_interline, settings.interline);
		mCurrentSettings.lead = getSpinnerValue(mInterliniaSpinner);
		mMarginSpinner = (Spinner) findViewById(R.id.marginSpinner);
		mMarginSpinner.setAdapter(ArrayAdapter
				.createFromResource(this, R.array.marginArray, R.layout.czas_czytania_spinner_item));
		setSpinnerValue(mMarginSpinner, R.string.settings_margins, MAGIC_NUMBER_FOR_MARGIN);
		mCurrentSettings.margin = getSpinnerValue(mMarginSpinner);
		mLanguageSpinner = (Spinner) findViewById(R.id.languageSpinner);
		mLanguageSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.languageArray,
				R.layout.czas_czytania_spinner_item));
		setSpinnerValue(mLanguageSpinner, R.string.settings_language, 0);
		mCurrentSettings.language = getSpinnerValue(mLanguageSpinner);

		mSaveButton = (Button) findViewById(R.id.confirmButton);
		mSaveButton.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onClick(View v) {
		// The four font cases go through selectButton, so exactly one font button stays activated.
		switch (v.getId()) {

		case R.id.brightnessMinus:
			mBrightnessBar.setProgress(mBrightnessBar.getProgress() - PROGRESS_JUMP);
			break;

		case R.id.brightnessPlus:
			mBrightnessBar.setProgress(mBrightnessBar.getProgress() + PROGRESS_JUMP);
			break;

		case R.id.timesNormal:
			selectButton(mButtonTimes);
			break;

		case R.id.timesItalic:
			selectButton(mButtonTimesItalic);
			break;

		case R.id.arialNormal:
			selectButton(mButtonArial);
			break;

		case R.id.arialItalic:
			selectButton(mButtonArialItalic);
			break;

		case R.id.confirmButton:
			saveSettings();
			break;
		}
	}

	private void logChangesInSettings(String action, String label) {
		AnalyticsHandler.sendAction(this, action, label);
	}

	private void saveSettings() {

		SettingsManager.getInstance(this).setContrastProgress(mBrightnessBar.getProgress());
		// For an ArrayAdapter the item id equals the position, so 0 means day and 1 night,
		// matching the READER_MODE constants.
		mReaderMode = (int) mNightSpinner.getSelectedItemId();
		SettingsManager.getInstance(this).setReaderMode(mReaderMode);

		boolean shouldDoTotalReload = false;

		if ((mCurrentSettings.nighmode == false) && (mReaderMode == READER_MODE_NIGHT)) {
			logChangesInSettings("settings_nightmode", "1");
		}

		if (mCurrentSettings.nighmode == true && mReaderMode == READER_MODE_DAY) {
			logChangesInSettings("settings_nightmode", "0");
		}

		int margin = getSpinnerValue(mMarginSpinner);

		// All four spinner values are persisted before the change checks, which read the same
		// spinners again.
		mManager.saveSettings(R.string.settings_font_size, getSpinnerValue(mFontSizeSpinner));
		mManager.saveSettings(R.string.settings_interline, getSpinnerValue(mInterliniaSpinner));
		mManager.saveSettings(R.string.settings_margins, margin);
		mManager.saveSettings(R.string.settings_language, getSpinnerValue(mLanguageSpinner));

		// Changes to font size, lead, margin, language or font type set the reload flag; night
		// mode and brightness changes are only logged.
		if (mCurrentSettings.fontsize != getSpinnerValue(mFontSizeSpinner)) {
			logChangesInSettings("settings_fontsize", String.valueOf(getSpinnerValue(mFontSizeSpinner)));
			shouldDoTotalReload = true;
		}
		if (mCurrentSettings.lead != getSpinnerValue(mInterliniaSpinner)) {
			logChangesInSettings("settings_lead", String.valueOf(getSpinnerValue(mInterliniaSpinner)));
			shouldDoTotalReload = true;
		}
		if (mCurrentSettings.margin != getSpinnerValue(mMarginSpinner)) {
			logChangesInSettings("settings_margin", String.valueOf(getSpinnerValue(mMarginSpinner)));
			shouldDoTotalReload = true;
		}
		if (mCurrentSettings.language != getSpinnerValue(mLanguageSpinner)) {
			logChangesInSettings("settings_language", String.valueOf(getSpinnerValue(mLanguageSpinner)));
			shouldDoTotalReload = true;
		}

		mManager.saveSettings(R.string.settings_screen_mode, mReaderMode);
		// selected becomes the 1-based position of the activated button, counted the same way as
		// id in onCreate so the two can be compared. When no button is activated, it is 0 and no
		// font is saved.
		int selected = 0;
		// zapisanie ustawien dla fontu
		for (SettingsButton sb : mButtonList) {
			selected++;
			if (sb.isActivated()) {
				mManager.saveSettings(R.string.settings_font_family, sb.getStringId());
				break;
			}
		}
		if (!mButtonList.get(selected - 1).isActivated()) {
			selected = 0;
		}

		if (mCurrentSettings.fonttype != selected) {
			logChangesInSettings("settings_fonttype", String.valueOf(selected));
			shouldDoTotalReload = true;
		}

		if (mCurrentSettings.brightness != mBrightnessBar.getProgress()) {
			logChangesInSettings("settings_bright", String.valueOf(mBrightnessBar.getProgress()));
		}

		// Stores the brightness for the mode just chosen: in night mode a progress of 40 is stored
		// as 140.
		setProgressBar(mBrightnessBar.getProgress());
		Intent returnIntent = new Intent();
		// The caller reads this flag to choose between a total reload and a lighter refresh.
		returnIntent.putExtra(ReaderActivity.EXTRA_TYPE_TOTAL_RELOAD, shouldDoTotalReload);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	// gettery i settery od spinnerow
	private int getSpinnerValue(Spinner spinner) {

		// Spreads positions evenly over 0 to 100 using integer division: with 4 items the step is
		// 25, so position 2 yields 50.
		return (int) ((100 / spinner.getCount()) * spinner.getSelectedItemId());

	}

	private void setSpinnerValue(Spinner spinner, int key, int defaultValue) {

		// Inverse of getSpinnerValue: a stored 50 with a step of 25 selects position 2, and values
		// between steps round down.
		spinner.setSelection(mManager.getValue(key, defaultValue) / (100 / spinner.getCount()));
	}

	/**
	 * Resets every button to the bordered, blue-text look and then highlights only the chosen one,
	 * so the activated flag marks a single button.
	 */
	private void selectButton(SettingsButton button) {
		for (SettingsButton sb : mButtonList) {
			sb.setActivated(false);
			sb.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
			sb.setTextColor(getResources().getColor(R.color.cc_main_blue));
		}
		button.setBackgroundColor(getResources().getColor(R.color.cc_main_blue));
		button.setTextColor(getResources().getColor(R.color.white));
		button.setActivated(true);
	}

	private void setProgressBar(int value) {
		int BASEVALUE = READER_MODE_DAY_BASE_VALUE;

		// A value below 0 or above 100 leaves both the bar and the stored value unchanged.
		if (!(value < 0 || value > BASEVALUE)) {

			if (mReaderMode != READER_MODE_DAY) {

				BASEVALUE = READER_MODE_NIGHT_BASE_VALUE;
			}
			mBrightnessBar.setProgress(value);
			SettingsManager.getInstance(this).setContrastProgress(BASEVALUE - value);// zapamietanie
																						// w
																						// pamieci
		}

	}

	/**
	 * Inverse of setProgressBar: in night mode a stored 150 gives a progress of 30.
	 */
	private int getProgressBar() {
		int storedValue = SettingsManager.getInstance(this).getContrastProgress();
		int BASEVALUE = READER_MODE_DAY_BASE_VALUE;
		if (mReaderMode != READER_MODE_DAY) {

			BASEVALUE = READER_MODE_NIGHT_BASE_VALUE;
		}
		return BASEVALUE - storedValue;

	}

}
