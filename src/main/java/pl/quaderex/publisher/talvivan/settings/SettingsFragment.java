/*
 * Lets the user choose the library's sort order and its grid or list view. onCreateView wires ten
 * sort buttons and two view buttons, highlights the stored choices and snapshots them. onClick
 * then saves a view choice at once but keeps a sort choice in mSortType until OK saves it, sends
 * analytics for whatever differs from the snapshot and finishes the activity. Leaving any other
 * way keeps a changed view but drops a changed sort.
 */
package pl.quaderex.publisher.talvivan.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.custom.SettingsButton;
import pl.quaderex.publisher.talvivan.library.LibraryActivity;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.util.AnalyticsHandler;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Sort type codes 1 to 10; each is also set as the id of its button, so a button's id is its
	 * sort type.
	 */
	public static final int  SORT_TYPE_TITLE_ASC = 1;
	public static final int SORT_TYPE_TITLE_DESC = 2;
	public static final int SORT_TYPE_AUTHOR_ASC = 3;
	public static final int SORT_TYPE_AUTHOR_DESC = 4;
	public static final int SORT_TYPE_PUBLISHER_ASC = 5;
	public static final int SORT_TYPE_PUBLISHER_DESC = 6;
	public static final int SORT_TYPE_PUBLISH_DATE_ASC = 7;
	public static final int SORT_TYPE_PUBLISH_DATE_DESC = 8;
	public static final int SORT_TYPE_READ_DATE_ASC = 9;
	public static final int SORT_TYPE_READ_DATE_DESC = 10;
	
	public static final String TAG = SettingsFragment.class.getName();
	
	private Button mOkButton;
	
	private SettingsButton [] mListButton;
	private ImageButton mViewButtonFirst;
	private ImageButton mViewButtonSecond;
	
	private int mSortType;
	/**
	 * Index in mListButton of the highlighted sort button, or -1 when none is highlighted.
	 */
	private int mPreviousButton = -1;
	
	/**
	 * Settings as they were when the view was created, compared against on OK to decide which
	 * analytics actions to send.
	 */
	private CurrentInnerSettings mCurrentSettings;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view 	= inflater.inflate(R.layout.czas_czytania_settings_fragment, container, false);
		
		mListButton = new SettingsButton[10]; 
		mListButton[0] = (SettingsButton)view.findViewById(R.id.buttonTitleAtoZ);
		// Replacing the layout id with the sort code makes getId return the sort type, which
		// onClick stores directly; each button is found by its layout id just before the change.
		mListButton[0].setId(SORT_TYPE_TITLE_ASC);
		
		mListButton[1] = (SettingsButton)view.findViewById(R.id.buttonTitleZtoA);
		mListButton[1].setId(SORT_TYPE_TITLE_DESC);
		
		mListButton[2] = (SettingsButton)view.findViewById(R.id.buttonAuthorAtoZ);
		mListButton[2].setId(SORT_TYPE_AUTHOR_ASC);
		
		mListButton[3] = (SettingsButton)view.findViewById(R.id.buttonAuthorZtoA);
		mListButton[3].setId(SORT_TYPE_AUTHOR_DESC);
		
		mListButton[4] = (SettingsButton)view.findViewById(R.id.buttonPublisherAtoZ);
		mListButton[4].setId(SORT_TYPE_PUBLISHER_ASC);
		
		mListButton[5] = (SettingsButton)view.findViewById(R.id.buttonPublisherZtoA);
		mListButton[5].setId(SORT_TYPE_PUBLISHER_DESC);
		
		mListButton[6] = (SettingsButton)view.findViewById(R.id.buttonPublicationAtoZ);
		mListButton[6].setId(SORT_TYPE_PUBLISH_DATE_ASC);
		
		mListButton[7] = (SettingsButton)view.findViewById(R.id.buttonPublicationZtoA);
		mListButton[7].setId(SORT_TYPE_PUBLISH_DATE_DESC);
		
		mListButton[8] = (SettingsButton)view.findViewById(R.id.buttonReadingAtoZ);
		mListButton[8].setId(SORT_TYPE_READ_DATE_ASC);
		
		mListButton[9] = (SettingsButton)view.findViewById(R.id.buttonReadingZtoA);
		mListButton[9].setId(SORT_TYPE_READ_DATE_DESC);
		
		mSortType = SettingsManager.getInstance(getActivity()).getSortType();
		
		// Example: a stored sort type of 4 highlights mListButton[3] and sets mPreviousButton to
		// 3; a stored value outside 1 to 10 highlights none and leaves it at -1.
		for (int i = 0; i < 10; i++ ) {
			mListButton[i].setOnClickListener(this);
			if (mListButton[i].getId() == mSortType) {
				
				mListButton[i].setBackgroundColor(getResources().getColor(R.color.cc_main_blue));
				mListButton[i].setTextColor(getResources().getColor(R.color.white));
				
				mPreviousButton = i;
			} else {
				
				mListButton[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
				mListButton[i].setTextColor(getResources().getColor(R.color.cc_main_blue));
			}
		}
		
		mViewButtonFirst = (ImageButton)view.findViewById(R.id.imageButtonViewFirst);
		mViewButtonFirst.setOnClickListener(this);
		
		mViewButtonSecond = (ImageButton)view.findViewById(R.id.imageButtonViewSecond);
		mViewButtonSecond.setOnClickListener(this);
		
		int type = SettingsManager.getInstance(getActivity()).getUserLibraryView();
		// A stored view type other than grid or list leaves both view buttons as the layout draws
		// them.
		toggleView(type);
		
		mCurrentSettings = new CurrentInnerSettings();
		mCurrentSettings.viewType = SettingsManager.getInstance(getActivity()).getUserLibraryView();
		mCurrentSettings.sortOrder = mSortType;
		                    
		mOkButton = (Button)view.findViewById(R.id.buttonOk);
		mOkButton.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.imageButtonViewFirst) {
			// The view type is saved at once, without waiting for OK.
			SettingsManager.getInstance(getActivity()).setUserLibraryView(LibraryActivity.LIBRARY_VIEW_GRID);
			toggleView(LibraryActivity.LIBRARY_VIEW_GRID);
		} else if (view.getId() == R.id.imageButtonViewSecond) {
			SettingsManager.getInstance(getActivity()).setUserLibraryView(LibraryActivity.LIBRARY_VIEW_LIST);
			toggleView(LibraryActivity.LIBRARY_VIEW_LIST);
		} else if (view.getId() == R.id.buttonOk) {
			
			// Only here is the chosen sort type saved; analytics then compares it with the
			// snapshot before the activity closes.
			SettingsManager.getInstance(getActivity()).setSortType(mSortType);
			
			saveChangesToAnalytics();
			
			getActivity().finish();
		} else {
			
			// The old selection, if a stored sort type matched one, is reset before the new index
			// is found.
			if (mPreviousButton >= 0) {
				mListButton[mPreviousButton].setEnabled(true);
				mListButton[mPreviousButton].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
				mListButton[mPreviousButton].setTextColor(getResources().getColor(R.color.cc_main_blue));
			}
			
			// Any click not matched above is taken as a sort button, and its id, a sort code from
			// 1 to 10, picks the index; clicking the author Z-to-A button (id 4) sets
			// mPreviousButton to 3.
			for (int i = 0; i < 10; i++) {
				if (view.getId() == mListButton[i].getId()) {
					mPreviousButton = i;
				}
			}
			
			// The chosen button is disabled, so clicking it again does nothing until another sort
			// is picked and it is re-enabled.
			mListButton[mPreviousButton].setEnabled(false);
			mListButton[mPreviousButton].setBackgroundColor(getResources().getColor(R.color.cc_main_blue));
			mListButton[mPreviousButton].setTextColor(getResources().getColor(R.color.white));
			
			mSortType = mListButton[mPreviousButton].getId(); 
		}
	}
	
	private void saveChangesToAnalytics() {
		// The view type was already saved on click, so it is read back and compared with the
		// snapshot.
		if( mCurrentSettings.viewType != SettingsManager.getInstance(getActivity()).getUserLibraryView() ) {
			AnalyticsHandler.sendAction(getActivity(), "lib_view", AnalyticsHandler.getMessageView(SettingsManager.getInstance(getActivity()).getUserLibraryView()));
		}
		
		// Example: opening with sort 1 and choosing 10 sends one "lib_sort" action; choosing 1
		// again sends none.
		if( mCurrentSettings.sortOrder != mSortType ) {
			AnalyticsHandler.sendAction(getActivity(), "lib_sort", AnalyticsHandler.getSortMessage(mSortType));
		}
	}
	
	/**
	 * Highlights the button for the given view type with the main blue background and plain icon
	 * and gives the other a border and the active icon; other values change nothing.
	 */
	private void toggleView(int typeView) {
		
		if (typeView == LibraryActivity.LIBRARY_VIEW_GRID) {
			
			mViewButtonFirst.setBackgroundColor(getResources().getColor(R.color.cc_main_blue));
			mViewButtonFirst.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cc_icn_grid_normal));
			
			mViewButtonSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
			mViewButtonSecond.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cc_icn_list_active));
		} else if (typeView == LibraryActivity.LIBRARY_VIEW_LIST) {
			
			mViewButtonFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
			mViewButtonFirst.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cc_icn_grid_active));
			
			mViewButtonSecond.setBackgroundColor(getResources().getColor(R.color.cc_main_blue));
			mViewButtonSecond.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cc_icn_list_normal));
		}
	}
	
	/**
	 * Holds the snapshot taken in onCreateView; its fields are set once there and only read
	 * afterwards.
	 */
	private static class CurrentInnerSettings {
		public int sortOrder;
		public int viewType;
	}
}
