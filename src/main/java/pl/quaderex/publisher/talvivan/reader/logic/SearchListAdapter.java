/*
 * Shows search results in a list, one row per result, with each case-insensitive match of the
 * searched text wrapped in highlight markup and rendered as HTML. The adapter and its base class
 * read the same list passed to the constructor, so addItems swaps the content in place. getView
 * inflates a row once and reuses it through a holder kept in the view's tag.
 */
package pl.quaderex.publisher.talvivan.reader.logic;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.reader.model.SearchResult;

public class SearchListAdapter extends ArrayAdapter<SearchResult> {
	
	private final Context mContext;
	private final int mLayoutResourceId;
	private final List<SearchResult> mObjects;

	public SearchListAdapter(Context context, int textViewResourceId, List<SearchResult> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.mLayoutResourceId = textViewResourceId;
		this.mObjects = objects;
	}
	
	/**
	 * Clears and refills the list the adapter displays; callers that need the rows redrawn must
	 * notify the adapter afterwards.
	 */
	public void addItems(List<SearchResult> items) {
		mObjects.clear();
		mObjects.addAll(items);
	}
	
	@Override
	public void add(SearchResult object) {
		super.add(object);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ItemHolder holder = null;
		
		SearchResult item = mObjects.get(position);
		
		if (row == null) {
			// The context is cast to Activity, so the adapter must be built with an Activity
			// rather than an application context, or this cast throws.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			
			holder = new ItemHolder();
			holder.resultView = (TextView) row.findViewById(R.id.search_row_text);
			row.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the text view lookup is skipped.
			holder = (ItemHolder) row.getTag();
		}
		
		holder.resultView.setText(Html.fromHtml(formatResult(item)));
		
		return row;
	}

	// Highlights every case-insensitive occurrence of the searched text in the section
	private String formatResult(SearchResult item) {

		// Pattern.quote makes the needle match literally, so "a.b" matches only "a.b".
		// $0 puts back each occurrence as the section spells it. The result is parsed as HTML
		// in getView.
		return mContext.getString(
						R.string.search_dots, 
						item.section.replaceAll(
								 "(?i)" + Pattern.quote(String.valueOf(item.needle)), 
								 mContext.getString(R.string.search_replace, "$0") 
				)
		);
	}
	
	/**
	 * Caches the row's text view so findViewById runs only when a row is first inflated.
	 */
	private static class ItemHolder {
		public TextView resultView;
	}
}
