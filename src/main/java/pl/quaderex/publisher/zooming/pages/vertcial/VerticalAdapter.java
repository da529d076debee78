/*
 * Builds the rows of one booklet page for a vertical pager. Each live row sits in mRows, with its
 * view in mViews, at its row index: instantiateItem fills the slot, and destroyItem or destroy
 * empties it. The reader's calls about the chosen page, images, configuration, element status and
 * reloads reach only rows that exist. The chosen page is also stored, so rows made later get it
 * too, while rows report taps and image demands straight to the shared IMultiPage.
 */
package pl.quaderex.publisher.zooming.pages.vertcial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.ui.util.ImageReloader;
import pl.quaderex.publisher.util.ElementStatus;
import pl.quaderex.publisher.zooming.BitmapPack;
import pl.quaderex.publisher.zooming.IBitmapPack;
import pl.quaderex.publisher.zooming.pages.IMultiPage;
import pl.quaderex.publisher.zooming.widget.FragmentZoomView;
import pl.quaderex.publisher.zooming.widget.ZoomScrollView;

/**
 * The rows of one page, each a FragmentZoomView whose view is made here; the rows ask the reader
 * for their images and report taps on their elements to it.
 */
public class VerticalAdapter extends PagerAdapter {

	private Context mContext;
	private final int mPageNr;
	private IMultiPage mMultiPage;
	private final FragmentZoomView[] mRows;
	private final View[] mViews;
	/**
	 * -1 means no page has been chosen yet, so new rows are not told one.
	 */
	private int mCurrentPage = -1;
	private int mCurrentRaw = 0;

	public VerticalAdapter(Context context, int pageNr, IMultiPage multiPage, int sizeOfList) {
		mContext = context;
		mPageNr = pageNr;
		mMultiPage = multiPage;
		mRows = new FragmentZoomView[sizeOfList];
		mViews = new View[sizeOfList];
	}

	@Override
	public int getCount() {
		return mRows.length;
	}

	/**
	 * Creates the row outside any FragmentManager by calling onCreateView directly, so only this
	 * adapter drives it; the returned view is also the pager's key object, which is why
	 * isViewFromObject compares by identity.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final FragmentZoomView row = new FragmentZoomView();
		Bundle bundle = new Bundle();
		bundle.putInt("page_nr", mPageNr);
		bundle.putInt("raw_nr", position);
		row.setArguments(bundle);
		row.setPageDemandListener(mMultiPage);
		row.setOnZoomScrollChanged(new ZoomScrollView.OnZoomScrollChanged() {
			@Override
			public void onTapAtElement(Element item) {
				// mMultiPage is null after destroy, so a late tap is dropped.
				if (mMultiPage != null) mMultiPage.tapOnElement(item);
			}

			@Override
			public void onLongTouchedElement(Element item) {
			}

			@Override
			public void onScale(boolean start) {
				row.onScale(start);
			}
		});
		View view = row.onCreateView(LayoutInflater.from(mContext), container, null);
		container.addView(view);
		mRows[position] = row;
		mViews[position] = view;
		// Brings a row made after setCurrentlyChoosenPage up to date.
		if (mCurrentPage >= 0) row.setCurrentlyChoosenPage(mCurrentPage);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (mRows[position] != null) mRows[position].destroy();
		mRows[position] = null;
		mViews[position] = null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setCurrentlyChoosenPage(int nr) {
		mCurrentPage = nr;
		for (FragmentZoomView row : mRows) {
			if (row != null) row.setCurrentlyChoosenPage(nr);
		}
	}

	public void setCurrentlyChoosenRaw(int raw) {
		mCurrentRaw = raw;
	}

	public int getCurrentRaw() {
		return mCurrentRaw;
	}

	/** A pack without a bitmap (the image is not there) leaves the row as it is. */
	public void setImageFromPack(IBitmapPack pack) {
		// A pack is dropped when its row index is outside 0..count-1 or its row is not on the
		// pager now; e.g. with three rows, a pack for raw 3, or for row 1 after it was destroyed,
		// is ignored.
		if (pack.getBitmap() != null && pack.getRaw() >= 0 && pack.getRaw() < mRows.length && mRows[pack.getRaw()] != null) {
			mRows[pack.getRaw()].setImageFromPack(pack);
		}
	}

	public void noticeConfigurationChanged(boolean is) {
		for (FragmentZoomView row : mRows) {
			if (row != null) row.noticeConfigurationChanged(is);
		}
	}

	public void setStatusForElements(ElementStatus status) {
		for (FragmentZoomView row : mRows) {
			// Hidden elements are reported as if a zoom started (onScale(true)), visible ones as a
			// zoom end.
			if (row != null) row.onScale(!status.isVisible());
		}
	}

	public void reloadImage(ImageReloader reload) {
		if (mMultiPage != null && reload.getRaw() >= 0 && reload.getRaw() < mRows.length && mRows[reload.getRaw()] != null) {
			// Asks the reader again for this row's bitmap with a pack holding no bitmap; a request
			// is made only for a row that exists while a reader is set.
			mMultiPage.getBitmapForPage(new BitmapPack(mPageNr, reload.getRaw(), null, GeneralBooklet.getIsDemo(), false));
		}
	}

	public void destroy() {
		for (int i = 0; i < mRows.length; i++) {
			if (mRows[i] != null) mRows[i].destroy();
			mRows[i] = null;
			mViews[i] = null;
		}
		// With the reader gone, the null checks in the tap listener and reloadImage skip any later
		// call.
		mMultiPage = null;
		mContext = null;
	}
}
