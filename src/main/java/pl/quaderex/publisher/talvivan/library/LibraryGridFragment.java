/*
 * Shows library items as a grid of covers, each with a remaining-rent-days badge and a downloaded
 * mark. A list reaches the adapter through setLibraryItemList, through refreshItemList while the
 * fragment is visible, or in onCreateView when one is already stored. Pulling past the end of the
 * grid posts a GetDataEvent to the event bus, and refreshItemList is where the pull indicator is
 * reset. Tapping a cover posts that LibraryItem to the bus. Covers load through a Picasso built in
 * onAttach on the fragment's own thread pool.
 */
package pl.quaderex.publisher.talvivan.library;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.events.EventBusProvider;
import pl.quaderex.publisher.talvivan.events.GetDataEvent;
import pl.quaderex.publisher.talvivan.model.LibraryItem;

public class LibraryGridFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = LibraryGridFragment.class.getName();

	private PullToRefreshGridView mBooksGridView;
	private BooksListAdapter mBooksListAdapter;
	private List<LibraryItem> mLibraryItemList;
	private View mProgressPlaceholder;
	/**
	 * Null until onAttach; every grid cell loads its cover through it.
	 */
	public Picasso mPicasso;
	/**
	 * Each fragment instance creates its own pool of 10 threads for cover downloads, shut down with
	 * its Picasso in onDetach.
	 */
	public ExecutorService executorPic = Executors.newFixedThreadPool(10);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Handing executorPic to the builder makes cover downloads run on this fragment's pool
		// rather than on Picasso's default one.
		mPicasso = new Picasso.Builder(activity).executor(executorPic).build();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Picasso leaves a pool it was given running, so both are shut down.
		mPicasso.shutdown();
		executorPic.shutdown();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.czas_czytania_library_grid_view,
				container, false);
		mBooksGridView = (PullToRefreshGridView) v
				.findViewById(R.id.library_gridview);
		mBooksGridView.setOnItemClickListener(this);
		// The refresh gesture starts only when the user pulls past the last row, not from the top.
		mBooksGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mProgressPlaceholder = v
				.findViewById(R.id.category_progress_holder);
		mBooksGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						EventBusProvider.getInstance().post(new GetDataEvent());
					}
				});

		// The progress view is shown on every view creation, even when a stored list is applied
		// just below; hiding it is left to callers of hideProgressBar.
		showProgressBar();
		mBooksListAdapter = new BooksListAdapter(getActivity());
		if (mLibraryItemList != null) {
			mBooksListAdapter.setItems(mLibraryItemList);
		}
		mBooksGridView.setAdapter(mBooksListAdapter);

		return v;
	}

	/**
	 * Stores the list and hands it to an existing adapter, so rows and clicks show the same list.
	 */
	public void setLibraryItemList(List<LibraryItem> itemList) {
		mLibraryItemList = itemList;
		if (mBooksListAdapter != null) {
			mBooksListAdapter.setItems(itemList);
		}
	}

	/**
	 * Unlike isVisible, this stays true while the fragment is hidden, as long as it is added, not
	 * detached and not being removed.
	 */
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

	/**
	 * Always stores the list, but pushes it to the adapter and resets the pull indicator only
	 * while visible. When the fragment is hidden, the stored list reaches the grid only when
	 * onCreateView runs again.
	 */
	public void refreshItemList(List<LibraryItem> itemList) {
		mLibraryItemList = itemList;

		if (isVisible()) {
			if (mBooksListAdapter != null) {
				mBooksListAdapter.setItems(itemList);
				mBooksListAdapter.notifyDataSetChanged();
			}
			if (mBooksGridView != null)
				mBooksGridView.onRefreshComplete();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid has no header row, so position indexes the adapter's rows directly. The adapter
		// is asked, since a list stored while the grid was hidden has not reached its rows.
		EventBusProvider.getInstance().post(mBooksListAdapter.getItem(position));
	}

	public void showProgressBar() {
		if (mProgressPlaceholder != null) {
			mProgressPlaceholder.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar() {
		if (mProgressPlaceholder != null) {
			mProgressPlaceholder.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the activity only weakly and starts with no list, so getCount is 0 until setItems
	 * runs, and getItem on a missing position throws from List.get. Every row reports id 0.
	 */
	private class BooksListAdapter extends BaseAdapter {

		private final WeakReference<Context> mContextRef;
		private List<LibraryItem> mItems;

		public BooksListAdapter(Context context) {
			mContextRef = new WeakReference<Context>(context);
		}

		public List<LibraryItem> getItems() {
			return mItems;
		}

		public void setItems(List<LibraryItem> items) {
			this.mItems = items;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		public LibraryItem getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A recycled cell keeps its ViewHolder in its tag, so the lookups in createHolder run once
		 * per cell. updateView then rewrites every field, so nothing from the cell's previous item
		 * stays visible.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = createView();
				holder = createHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			updateView(holder, position);
			return convertView;
		}

		private View createView() {
			return LayoutInflater.from(mContextRef.get()).inflate(
					R.layout.czas_czytania_library_grid_row_view, null);
		}

		private ViewHolder createHolder(View convertView) {
			ViewHolder holder = new ViewHolder();

			holder.cover = (ImageView) convertView
					.findViewById(R.id.cc_cover_image);
			holder.rentNumberHolder = (LinearLayout) convertView
					.findViewById(R.id.rent_number_holder);
			holder.rentNumber = (TextView) convertView
					.findViewById(R.id.rent_number);
			holder.downloadHolder = (LinearLayout) convertView
					.findViewById(R.id.downloaded_holder);
			return holder;
		}

		private void updateView(ViewHolder holder, int position) {
			LibraryItem libraryItem = mItems.get(position);

			if (holder.cover != null) {
				// Sized to the grid cell dimension resources, with a placeholder while loading;
				// Picasso drops any earlier request on the same recycled ImageView.
				mPicasso.load(libraryItem.getCoverUrl())
						.resizeDimen(R.dimen.czas_czytania_grid_width, R.dimen.czas_czytania_grid_height)
						.placeholder(R.drawable.cc_ic_cover_placeholder)
						.into(holder.cover);
			}

			// For example, 3 days left shows the badge with "3"; 0 or fewer hides it.
			if (libraryItem.getRemaningRentDays() > 0) {
				holder.rentNumber.setText(String.valueOf(libraryItem.getRemaningRentDays()));
				holder.rentNumberHolder.setVisibility(View.VISIBLE);
			} else {
				holder.rentNumberHolder.setVisibility(View.GONE);
			}

			if (libraryItem.isDownloaded()) {
				holder.downloadHolder.setVisibility(View.VISIBLE);
			} else {
				holder.downloadHolder.setVisibility(View.GONE);
			}
		}

		private class ViewHolder {

			ImageView cover;
			LinearLayout rentNumberHolder;
			TextView rentNumber;
			LinearLayout downloadHolder;
		}
	}
}
