/*
 * Shows one reader page as a vertically scrolling pager of rows: create() builds a FrameLayout
 * holding a VerticalViewPager whose VerticalAdapter is built from the page number, row count and
 * IMultiPage listener. Bitmap packs, element statuses, image reloads and page selection are
 * forwarded to the adapter, and each call is ignored while no adapter exists. A selection of this
 * page that arrives before create() is remembered in mWasStart and applied once the adapter
 * exists. pause() and resume() decide whether release() also tears the views down.
 */
package pl.quaderex.publisher.zooming.pages.vertcial;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Linker;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.ui.util.ImageReloader;
import pl.quaderex.publisher.util.ElementStatus;
import pl.quaderex.publisher.zooming.IBitmapPack;
import pl.quaderex.publisher.zooming.PageListAdapter;
import pl.quaderex.publisher.zooming.pages.IMultiPage;
import pl.quaderex.publisher.zooming.pages.IPage;

public class VerticalPager implements IPage{

	private VerticalViewPager mVerticalViewPager;
	private IMultiPage mOnListOfPageChanged;
	/**
	 * Number of rows in the pager; reloadConfig() rebuilds the adapter only when this is above 1.
	 */
	private int mSizeOfList = 1;
	private Bundle mState = new Bundle();
	private int mPageNr = 0;
	private FragmentManager mFragmentManager;
	private VerticalAdapter mVerticalPageAdapter;
	/**
	 * Set by setCurrentItem() when this page is chosen before create() has made an adapter, and
	 * cleared once create() applies the selection.
	 */
	private boolean mWasStart = false;
	/**
	 * Cleared by pause() and set again by resume(), so release() during a pause keeps the adapter
	 * and view pager alive.
	 */
	private boolean shouldDestroy = true;
	
	/**
	 * Only stores the arguments; no views or adapter exist until create() is called.
	 */
	public VerticalPager(IMultiPage onListOfPageChanged, int sizeOfList, int pageNr){
		this.mSizeOfList = sizeOfList;
		this.mPageNr = pageNr;
		setOnListOfPageChanged(onListOfPageChanged);
	}
	
	public interface OnListOfPageChanged{
		void getBitmapForPage(IBitmapPack tempPack);
		void onLeftSwipe();
		void onRightSwipe();
		void tapOnElement(Element item);
	}
	
	public void setOnListOfPageChanged(IMultiPage listener){
		mOnListOfPageChanged = listener;
	}
	
	
	
	/**
	 * Forwards bitmap requests to the IMultiPage listener and drops them when no listener is set.
	 */
	PageListAdapter.OnPageDemand mOnPageDemand = new PageListAdapter.OnPageDemand() {
		
		@Override
		public void getBitmapForPage(IBitmapPack tempPack) {
			if(mOnListOfPageChanged != null){
				mOnListOfPageChanged.getBitmapForPage(tempPack);
			}
		}
	};

	private Context mContext = null;
	
	@Override
	public View create(Context context) {
		this.mContext = context;
		Log.v("", "INIT CREATE " + mPageNr);
		FrameLayout frame = new FrameLayout(context);
		setColor(frame);
		frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));	
		mVerticalViewPager = new VerticalViewPager(context);
		
		mVerticalPageAdapter = new VerticalAdapter(context, mPageNr, mOnListOfPageChanged, mSizeOfList);
		mVerticalViewPager.setAdapter(mVerticalPageAdapter);
		
		frame.addView(mVerticalViewPager);
		// Applies a selection made through setCurrentItem() before the adapter existed, so a first
		// page chosen early still gets its start handling.
		if(mWasStart){
			mVerticalPageAdapter.setCurrentlyChoosenPage(mPageNr);
			mWasStart = false;
		}

		// Keeps the adapter's current row in step with the row the user scrolls to, which
		// getCurrentRaw() later reads back.
		mVerticalViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if(mVerticalPageAdapter != null)
					mVerticalPageAdapter.setCurrentlyChoosenRaw(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		return frame;
	}
	
	private void setColor(FrameLayout view) {
		if (view != null) {
			// A configured color of -1 means none is set, so the background falls back to white.
			if (QuadeRexApp.getApkVersion().getColorForReaderBackground() != -1) {
				view.setBackgroundColor(QuadeRexApp.getApkVersion().getColorForReaderBackground());
			} else {
				view.setBackgroundColor(Color.WHITE);
			}
		}
	}

	@Override
	public void setImageByPack(IBitmapPack tempPack) {
		if(mVerticalPageAdapter != null){
			mVerticalPageAdapter.setImageFromPack(tempPack);
		}
	}

	@Override
	public void init(View view) {
		Log.v("", "INIT " + mPageNr);
	}

	@Override
	public Bundle release() {
		if(shouldDestroy) destroy();
		return mState;
	}

	@Override
	public void destroy() {
		mOnPageDemand = null;
		mFragmentManager = null;
		if(mVerticalPageAdapter != null){
			mVerticalPageAdapter.destroy();
			mVerticalPageAdapter = null;
		}
		if(mVerticalViewPager != null){
			mVerticalViewPager.removeAllViewsInLayout();
			mVerticalViewPager = null;
		}
	}


	@Override
	public Bundle getState() {
		return mState;
	}

	@Override
	public void reloadConfig() {
		if(mSizeOfList > 1 && mContext != null && mVerticalViewPager != null){
			mVerticalPageAdapter = new VerticalAdapter(mContext, mPageNr, mOnListOfPageChanged, mSizeOfList);
			mVerticalViewPager.setAdapter(mVerticalPageAdapter);
		}else if(mVerticalPageAdapter != null){
			mVerticalPageAdapter.noticeConfigurationChanged(false);
		}
	}

	/**
	 * Returns -1 when there is no adapter, either before create() or after destroy().
	 */
	public int getCurrentRaw(){
		int valeu = -1;
		if(mVerticalPageAdapter != null){
			valeu = mVerticalPageAdapter.getCurrentRaw();
		}
		return valeu;
	}
	
	@Override
	public void setCurrentItem(int nr) {
		if(mVerticalPageAdapter != null){
			mVerticalPageAdapter.setCurrentlyChoosenPage(nr);
		}else{
			if(nr == mPageNr)
				mWasStart = true;
		}
	}
	
	@Override
	public IPage getPage() {
		return null;
	}

	/**
	 * Scrolls with animation to the row given by the link; does nothing before create() or after
	 * destroy().
	 */
	public void scrollRaw(Linker link) {
		if(mVerticalViewPager != null){
			mVerticalViewPager.setCurrentItem(link.getRaw(), true);
		}
	}

	@Override
	public void setStatusForElements(ElementStatus status) {
		if(mVerticalPageAdapter != null)
			mVerticalPageAdapter.setStatusForElements(status);
	}

	@Override
	public void refresh(ImageReloader reload) {
		// Reload requests for any other page number are ignored.
		if(reload.getPage() == mPageNr && mVerticalPageAdapter != null)
			mVerticalPageAdapter.reloadImage(reload);
	}

	@Override
	public void resume() {
		shouldDestroy = true;
	}
	
	@Override
	public void pause() {
		shouldDestroy = false;
	}
}
