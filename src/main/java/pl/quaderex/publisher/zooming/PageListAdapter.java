/*
 * Uses each IPage itself as the pager's key object. instantiateItem creates, attaches and
 * initialises its view and records it in mViews; isViewFromObject matches through that map;
 * destroyItem detaches the view and releases the page.
 */
package pl.quaderex.publisher.zooming;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.quaderex.publisher.zooming.pages.IPage;

/**
 * The reader's pages side by side: each page's view is made when the pager needs it and released
 * when it leaves.
 */
public class PageListAdapter extends PagerAdapter {

	public interface OnPageDemand {
		void getBitmapForPage(IBitmapPack tempPack);
	}

	private final Context mContext;
	private final List<IPage> mPages;
	private final Map<IPage, View> mViews = new HashMap<IPage, View>();
	/**
	 * -1 so that the first setPrimaryItem call always tells the pages.
	 */
	private int mCurrent = -1;

	public PageListAdapter(Context context, List<IPage> pages) {
		mContext = context;
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		IPage page = mPages.get(position);
		View view = page.create(mContext);
		container.addView(view);
		// init runs after the view is already in the container.
		page.init(view);
		mViews.put(page, view);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.remove(object));
		((IPage) object).release();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mViews.get(object) == view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager calls setPrimaryItem on every layout pass; this check tells the pages only
		// when the shown position changes.
		if (position != mCurrent) {
			mCurrent = position;
			for (IPage page : mPages) {
				// Every page, not only the current one, learns the new position.
				page.setCurrentItem(position);
			}
		}
	}
}
