/*
 * Shows five tutorial images as swipeable pages in a ViewPager, with the action bar's home item
 * acting as back. onCreate builds the fragment list once, and the inner adapter serves those
 * fragments by position and reports the list size as page count, so the list must exist before the
 * adapter is attached. Analytics go through EasyTracker in onStart and onStop and, for one
 * application type, as a single action sent from onCreate.
 */
package pl.quaderex.publisher.talvivan.tutorial;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.ContentManger;
import pl.quaderex.publisher.talvivan.base.BaseActivity;
import pl.quaderex.publisher.util.AnalyticsHandler;

public class TutorialActivity extends BaseActivity {

	private List<Fragment> mFragmentList;
	private ViewPager mViewPager;
	private TutorialPagerAdapter mTutorialPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czas_czytania_tutorial_activity_view);
		getActionBar().setTitle(R.string.cc_drower_option4);
		// set up the ViewPager...
		mFragmentList = getTutorialFragmentList();
		mTutorialPagerAdapter = new TutorialPagerAdapter(getFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.tutorial_pager);
		mViewPager.setAdapter(mTutorialPagerAdapter);

		// The action is sent only when applicationType() returns 7.
		if (ContentManger.applicationType() == 7)
			AnalyticsHandler.sendAction(TutorialActivity.this, "menu_tutorial", "Tutorial");

	}

	/**
	 * Non-static inner class so it can read the activity's mFragmentList; it returns the pre-built
	 * fragments instead of creating new ones, and every page title is empty.
	 */
	public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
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

	/**
	 * List order is page order: tutorial01 sits at position 0 and tutorial05 at position 4, so
	 * getCount returns 5.
	 */
	private List<Fragment> getTutorialFragmentList() {
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(createTutorialFragment(R.drawable.tutorial01));
		fragmentList.add(createTutorialFragment(R.drawable.tutorial02));
		fragmentList.add(createTutorialFragment(R.drawable.tutorial03));
		fragmentList.add(createTutorialFragment(R.drawable.tutorial04));
		fragmentList.add(createTutorialFragment(R.drawable.tutorial05));
		return fragmentList;
	}

	private TutorialFragment createTutorialFragment(int imageRes) {
		TutorialFragment fragment = new TutorialFragment();
		// Called before the fragment has a view, so the id is only stored and onCreateView later
		// applies it.
		fragment.setTutorialImage(imageRes);
		return fragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mViewPager != null) {
			mViewPager = null;
		}

		if (mFragmentList != null) {
			mFragmentList.clear();
			mFragmentList = null;
		}

		if (mTutorialPagerAdapter != null) {
			mTutorialPagerAdapter = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The action bar's home item navigates like the back button and reports the event as
			// handled.
			case android.R.id.home :
				onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
