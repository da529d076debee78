/*
 * One tutorial page that displays a single drawable in a PostMeasureImageView. The resource id can
 * arrive before the view exists, so setTutorialImage stores it and onCreateView copies it into the
 * image view, which loads it after it is measured.
 */
package pl.quaderex.publisher.talvivan.tutorial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.view.PostMeasureImageView;

public class TutorialFragment extends Fragment {

	public static final String TAG = TutorialFragment.class.getName();

	private PostMeasureImageView mImageView;
	private int mImageRes;

	public TutorialFragment() {
		// Retained across configuration changes, so mImageRes survives rotation without fragment
		// arguments.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.czas_czytania_tutorial_fragment_view, container, false);

		mImageView = (PostMeasureImageView) v.findViewById(R.id.cc_tutorial_image_view);
		// An id already on the view is kept; 0 means none has been assigned yet.
		if (mImageView.getImageId() == 0)
			mImageView.setImageId(mImageRes);

		return v;
	}

	public void setTutorialImage(int resourceId) {
		mImageRes = resourceId;
		if (mImageView != null)
			mImageView.setImageId(mImageRes);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mImageView != null) {
			mImageView = null;
		}
	}

}
