/*
 * Every screen built on this class joins the event bus for its lifetime, registering in onCreate
 * and leaving in onDestroy. It also tells QuadeRexApp about each resume, and it offers one helper
 * for swapping fragments.
 */
package pl.quaderex.publisher.talvivan.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import de.greenrobot.event.EventBusException;

import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.talvivan.events.EventBusProvider;

/**
 * Base of the app's screens: receives the bus events its onEvent methods take while it exists,
 * reports its resume to QuadeRexApp (the "activate" of a return to the app and the statistics
 * timer) and swaps fragments in its content.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			EventBusProvider.getInstance().register(this);
		} catch (EventBusException e) {
			// a screen without onEvent methods gets no events
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reportResume runs before prepareOrSendStats on every resume, including the first one
		// after onCreate.
		QuadeRexApp.reportResume();
		QuadeRexApp.prepareOrSendStats();
	}

	@Override
	protected void onDestroy() {
		EventBusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	protected void replaceFragment(int containerViewId, Fragment fragment, String fragmentTag,
			boolean addToBackStack) {
		try {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(containerViewId, fragment, fragmentTag);
			fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			if (addToBackStack) {
				fragmentTransaction.addToBackStack(null);
			}
			// commit throws IllegalStateException once the activity has saved its state; the swap
			// is then dropped and only its trace is printed. When addToBackStack is true, the back
			// key undoes the replace.
			fragmentTransaction.commit();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}
}
