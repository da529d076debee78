/*
 * Hosts the settings fragment in the base layout's content container, titles the action bar, maps
 * the home button to back navigation, and reports the activity's start and stop to Google
 * Analytics through EasyTracker.
 */
package pl.quaderex.publisher.talvivan.settings;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.base.BaseActivity;
import pl.quaderex.publisher.talvivan.details.ItemDetailsFragment;

public class SettingsActivity extends BaseActivity {
		
	private static final int CONTENT_VIEW_ID = R.id.login_activity_content; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.czas_czytania_base_activity_view);
		replaceFragment(CONTENT_VIEW_ID, new SettingsFragment(), ItemDetailsFragment.TAG, false);
		
		// Set after the fragment is added; getActionBar returns null under themes without an
		// action bar.
		getActionBar().setTitle(getString(R.string.settings));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
	    boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		
			default:
				// Any other menu item goes to the base class, whose result is returned.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/** Google Analytics : start */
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
	/** Google Analytics : stop */

}
