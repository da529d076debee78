/*
 * A fragment that only inflates a fixed loading layout and keeps no state; TAG, its class name,
 * lets callers find it again in the fragment manager.
 */
package pl.quaderex.publisher.talvivan.offline;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talvivan.R;

/**
 * Shown while the stored user is logged in again at start.
 */
public class LoadingFragment extends Fragment {

	public static final String TAG = LoadingFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.czas_czytania_loding_dialog, container, false);
	}
}
