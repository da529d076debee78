/*
 * Shows a seek bar for the reader's text zoom. The bar's progress is the stored percentage minus
 * 49, and every change writes 49 plus progress back through SettingsManager at once, so there is
 * no confirm step.
 */
package pl.quaderex.publisher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;

import pl.talvivan.R;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.main.QuadeRexApp;

/**
 * The reader's settings: the text size of articles (49 to 371 per cent), kept as it is moved.
 */
public class DialogSettings extends Dialog implements SeekBar.OnSeekBarChangeListener {

	private static final int MIN_SIZE = 49;

	public DialogSettings(Context context) {
		super(context, R.style.dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_settings);
		SeekBar size = (SeekBar) findViewById(R.id.sb_settings_text_size);
		// The maximum 322 makes progress 0..322 map onto 49..371 per cent.
		size.setMax(371 - MIN_SIZE);
		// A stored 100 sets progress 51. SeekBar clamps values outside 0..322, so a stored size
		// below 49 shows as 49.
		size.setProgress(SettingsManager.getInstance(QuadeRexApp.getContext()).getDefaultFontSizeInWeb() - MIN_SIZE);
		// The listener is attached after the initial setProgress, so opening the dialog does not
		// write the setting back.
		size.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so any progress change is saved: progress 51 stores 100.
		SettingsManager.getInstance(QuadeRexApp.getContext()).setDefaultFontSizeInWeb(MIN_SIZE + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
