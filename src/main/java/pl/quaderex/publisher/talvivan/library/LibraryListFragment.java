/*
 * Shows library items as a list of rows with cover, title, author, publisher, rent-days badge and
 * downloaded mark. A stored list reaches the adapter in onCreateView, or through refreshItemList
 * while the fragment is visible; setLibraryItemList only stores it. Pulling past the end posts a
 * GetDataEvent to the event bus, and refreshItemList resets the pull indicator. Tapping a row
 * posts its LibraryItem, shifted by one for the list's header row. Covers load through Picasso's
 * shared instance rather than one owned by the fragment.
 */
package pl.quaderex.publisher.talvivan.library;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.events.EventBusProvider;
import pl.quaderex.publisher.talvivan.events.GetDataEvent;
import pl.quaderex.publisher.talvivan.model.LibraryItem;

public class LibraryListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = LibraryListFragment.class.getName();

	private PullToRefreshListView mBooksListView;
	private BooksListAdapter mBooksListAdapter;
	private List<LibraryItem> mLibraryItemList;
	private View mProgressPlaceholder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.czas_czytania_library_list_view,
				container, false);
		mBooksListView = (PullToRefreshListView) v
				.findViewById(R.id.cc_library_listview);
		mBooksListView.setOnItemClickListener(this);
		// Refresh starts only when the user pulls past the last row.
		mBooksListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mProgressPlaceholder = v.findViewById(R.id.category_progress_holder);
		mBooksListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				EventBusProvider.getInstance().post(new GetDataEvent());
			}
		});

		// Shown on every view creation, even if a stored list is applied right after; callers hide
		// it with hideProgressBar.
		showProgressBar();

		mBooksListAdapter = new BooksListAdapter(getActivity());
		if (mLibraryItemList != null) {
			mBooksListAdapter.setItems(mLibraryItemList);
		}

		mBooksListView.setAdapter(mBooksListAdapter);

		return v;
	}

	/**
	 * Only stores the list: an existing adapter keeps its old rows until refreshItemList runs or
	 * the view is rebuilt.
	 */
	public void setLibraryItemList(List<LibraryItem> itemList) {
		mLibraryItemList = itemList;
	}

	/**
	 * The list is always stored. While the fragment is hidden, the adapter and pull indicator are
	 * left alone and an error is logged with the class name, and the stored list appears when
	 * onCreateView runs again.
	 */
	public void refreshItemList(List<LibraryItem> itemList) {
		mLibraryItemList = itemList;

		if (isVisible()) {
			if (mBooksListAdapter != null) {
				mBooksListAdapter.setItems(itemList);
				mBooksListAdapter.notifyDataSetChanged();
			}
			if (mBooksListView != null)
				mBooksListView.onRefreshComplete();
		} else {
			Log.e("FragmentIsVisible=False", getClass().getSimpleName());
		}
	}

	/**
	 * Position 1 is the first item. For example, the third visible row arrives as position 3 and
	 * posts the adapter's item 2, the row shown, even when a newer list is stored but not yet
	 * shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list adds a header row before the items
		EventBusProvider.getInstance().post(
				mBooksListAdapter.getItem(position - 1));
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
	 * Same recycling scheme as the grid adapter: a weak activity reference, a count of 0 until
	 * setItems runs, and id 0 for every row.
	 */
	private class BooksListAdapter extends BaseAdapter {

		private final WeakReference<Context> mContextRef;
		private View mConvertFirstItem;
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
		 * Convert views carry their ViewHolder in the tag. updateView sets each field it looks up,
		 * in both branches, so a recycled row shows nothing from its previous item.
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
					R.layout.czas_czytania_library_list_row_view, null);
		}

		private ViewHolder createHolder(View convertView) {
			ViewHolder holder = new ViewHolder();

			holder.cover = (ImageView) convertView
					.findViewById(R.id.cc_cover_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.cc_list_row_title);
			holder.author = (TextView) convertView
					.findViewById(R.id.cc_list_row_author);
			holder.publisher = (TextView) convertView
					.findViewById(R.id.cc_list_row_publisher);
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
				// Picasso.with gives the process-wide instance, so these loads share its thread
				// pool and cache.
				Picasso.with(mContextRef.get()).load(libraryItem.getCoverUrl())
						.placeholder(R.drawable.cc_ic_cover_placeholder)
						.into(holder.cover);
			}

			// A positive day count shows the badge with that number, for example 5; 0 or less
			// hides it.
			if (libraryItem.getRemaningRentDays() > 0) {
				holder.rentNumber.setText(String.valueOf(libraryItem
						.getRemaningRentDays()));
				holder.rentNumberHolder.setVisibility(View.VISIBLE);
			} else {
				holder.rentNumberHolder.setVisibility(View.GONE);
			}

			// A missing title or author sets empty text, so a recycled row does not keep the
			// previous item's text.
			if (libraryItem.getMetadata().getTitle() != null) {
				holder.title.setText(libraryItem.getMetadata().getTitle());
			} else {
				holder.title.setText("");
			}

			if (libraryItem.getMetadata().getAuthor() != null) {
				holder.author.setText(libraryItem.getMetadata().getAuthor());
			} else {
				holder.author.setText("");
			}

			if (libraryItem.getMetadata().getPublisher() != null) {
				// The publisher is put into the cc_details_publisher string resource through
				// String.format. getString here is the fragment's own, so the fragment must be
				// attached.
				holder.publisher.setText(String.format(
						getString(R.string.cc_details_publisher),
						libraryItem.getMetadata().getPublisher()));
			} else {
				holder.publisher.setText("");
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
			TextView title;
			TextView author;
			TextView publisher;
			TextView format;
			LinearLayout downloadHolder;
		}
	}
}
