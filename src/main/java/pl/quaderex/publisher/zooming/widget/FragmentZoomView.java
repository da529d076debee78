/*
 * Shows one page bitmap inside a ZoomScrollView as a fragment, and overlays its tappable elements
 * in a FrameLayout. onCreateView() reads page_nr and raw_nr from the arguments, hides the image
 * and asks the OnPageDemand listener for the bitmap. The listeners must be set before that call,
 * or no request goes out and the scroll view gets no OnZoomScrollChanged. setImageFromPack()
 * scales the bitmap to the screen width, centres it vertically and fades it in. Once the page is
 * chosen as current and its image is loaded, a Handler message shows the active elements 500 ms
 * later. Taps and long touches on those elements go back through OnZoomScrollChanged.
 */
package pl.quaderex.publisher.zooming.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pl.talvivan.R;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.ui.util.ActiveElementsManager;
import pl.quaderex.publisher.util.ElementStatus;
import pl.quaderex.publisher.zooming.BitmapPack;
import pl.quaderex.publisher.zooming.IBitmapPack;

public class FragmentZoomView extends ZoomView {

	private ZoomScrollView mZoomScrollView;
	private ImageView mImage;
	private FrameLayout mView;
	private View mRootView;
	private int mMarginTop;
	private int mMarginLeft;
	private int mWidth;
	private int mHeight;
	private Context mContext;
	/**
	 * Flipped by every noticeConfigurationChanged() call instead of being read from the device
	 * configuration, so it stays correct only if each orientation change is reported exactly once.
	 */
	private boolean isPortrait = true;
	private boolean isBiorented = false;
	private boolean mOrientationChanged = false;
	private int mPageNr = 0;
	private int mRawNr = 0;
	/**
	 * True while this fragment is the chosen page; only then does a finished image load also
	 * schedule the active elements.
	 */
	private boolean wasAutostart = false;
	private boolean wasImageLoaded = false;
	private OnPageDemand mOnPageDemand;
	private ZoomScrollView.OnZoomScrollChanged mOnZoomScrollChanged;
	private ActiveElementsManager mActiveElementsManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.item_list_zoom_page, container, false);
        mZoomScrollView = (ZoomScrollView) mRootView.findViewById(R.id.zsv_zoom_scroll_view);
        mImage = (ImageView) mRootView.findViewById(R.id.imv_zoom_page);
        mView = (FrameLayout) mRootView.findViewById(R.id.rl_frame_element);
        mContext = inflater.getContext();
        
        Bundle bundle = getArguments();
        
        mPageNr = bundle.getInt("page_nr");
        mRawNr = bundle.getInt("raw_nr");
        updateItemView();
        return mRootView;
	}

	
	@Override
	public void setPageDemandListener(OnPageDemand onPageDemand) {
		this.mOnPageDemand = onPageDemand;
	}

	public void setOnZoomScrollChanged(ZoomScrollView.OnZoomScrollChanged onZoomScrollChanged) {
		mOnZoomScrollChanged = onZoomScrollChanged;
	}
	
	
	@Override
	public void setImageFromPack(IBitmapPack tempPack) {
		mImage.setVisibility(View.GONE);
		mWidth = tempPack.getBitmap().getWidth();
		mHeight = tempPack.getBitmap().getHeight();
		
		// Computes mMarginTop from the new bitmap size before it is used as the image's top
		// padding below.
		loadConfig();
		
		if(isPortrait)
			mImage.setPadding(0, mMarginTop, 0, 0);
		mImage.setImageBitmap(tempPack.getBitmap());
		loadConfig();
		
		wasImageLoaded = true;
		setAnimationForCurrentPage();
	}


	private void loadConfig(){
		// Skips scaling until a bitmap has given a width, which also avoids dividing by zero in
		// getVieScale().
		if(mWidth < 1) return;
		if(mZoomScrollView != null){
			mZoomScrollView.setMinScale(getVieScale(), 0, 0);
			mZoomScrollView.invalidate();
		}
	}


	/**
	 * Fits the image to the screen width and centres it. For example, a 1080x1920 portrait screen
	 * and a 1000x1000 bitmap give a scale of 1.08 and a scaled height of 1080, so mMarginTop
	 * becomes (1920 - 1080) / 2 = 420. The width then fills the screen, so mMarginLeft is left
	 * unchanged. A margin is written only when the screen is larger than the scaled image, so
	 * otherwise it keeps its previous value.
	 */
	private float getVieScale(){
		
		int deviceWidth = SettingsManager.getInstance(QuadeRexApp.getContext()).getScreenSize(true);
		int deviceHeight = SettingsManager.getInstance(QuadeRexApp.getContext()).getScreenSize(false);
		// keep width/height matching the current orientation
		if(QuadeRexApp.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(deviceWidth < deviceHeight){
				int swap = deviceWidth;
				deviceWidth = deviceHeight;
				deviceHeight = swap;
			}
		}else{
			if(deviceWidth > deviceHeight){
				int swap = deviceWidth;
				deviceWidth = deviceHeight;
				deviceHeight = swap;
			}
		}
		
		float fitScale = ((float)deviceWidth / mWidth);
		
		float scaledImageHeight = mHeight * fitScale;
		float scaledImageWidth = mWidth * fitScale;
		
		if (deviceHeight > scaledImageHeight) {
			mMarginTop = (int)((deviceHeight - scaledImageHeight) / 2);
		}
		if (deviceWidth > scaledImageWidth) {
			mMarginLeft = (int)((deviceWidth - scaledImageWidth) / 2);
		}
		
		return fitScale;
	}
	
	@Override
	public void noticeConfigurationChanged(boolean is) {
		isPortrait = !isPortrait;
		mOrientationChanged = true;
		if(mImage != null){
			if(isPortrait)
				mImage.setPadding(0, (int) (mMarginTop / 0.6f), 0, 0);
			else
				mImage.setPadding(0, 0, 0, 0);
			Log.v("", "config changed " + mPageNr);
			if(mOnPageDemand != null)
				mOnPageDemand.getBitmapForPage(new BitmapPack(mPageNr, mRawNr, null, GeneralBooklet.getIsDemo(), false));
			
			if(mActiveElementsManager != null){
				mActiveElementsManager.onConfigurationChanged();
			}
			if(mZoomScrollView != null){
				mZoomScrollView.doubleTap(false, null);
			}
		}
	}

	
	private void updateItemView(){
		// Registers whatever zoom listener was set before onCreateView(); a listener set later is
		// not passed to the scroll view.
		mZoomScrollView.setOnZoomScrollManager(mOnZoomScrollChanged);
		mImage.setVisibility(View.GONE);
		if(mOnPageDemand != null)
			mOnPageDemand.getBitmapForPage(new BitmapPack(mPageNr, mRawNr, null, GeneralBooklet.getIsDemo(), false));
	}
	
	private void setAnimationForCurrentPage() {
		Animation theAnim = new AlphaAnimation(0, 1);
		theAnim.setInterpolator(new DecelerateInterpolator());
		theAnim.setDuration(800);
		mImage.startAnimation(theAnim);
		mImage.setVisibility(View.VISIBLE);
		
		wasImageLoaded = true;
		// Schedules the active elements only for the chosen page, so pages loaded in the
		// background stay without an overlay.
		if(wasAutostart)showPointsWithDelay();
	}
	
	private final int LOAD_ACTIVE_ELEMENTS = 500;
	private boolean isLoading = false;
	
	/**
	 * The isLoading flag keeps repeated calls from queuing more than one pending message. This
	 * matters because setCurrentlyChoosenPage() can reach this method twice in a row.
	 */
	private void showPointsWithDelay(){
		if(!isLoading) {
			if(mHandler != null)mHandler.sendEmptyMessageDelayed(LOAD_ACTIVE_ELEMENTS, 500);
			
			isLoading = true;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_ACTIVE_ELEMENTS:
				isLoading = false;
				showPoints();
				break;
			}
		}
	};
	
	private void showPoints(){
		// Builds a new manager on every call and positions elements using the bitmap size and the
		// top margin from getVieScale().
		mActiveElementsManager = new ActiveElementsManager(mActiveElementsHandler, mView);
		mActiveElementsManager.prepareAndShowElementsForPage(null, mContext, mPageNr, mHeight, mWidth, 0, mMarginTop);
	}
	
	@Override
	public void destroy() {
		// Removes a pending delayed message so showPoints() cannot run after the views below are
		// released.
		mHandler.removeMessages(LOAD_ACTIVE_ELEMENTS);
		mActiveElementsHandler = null;
		mOnPageDemand = null;
		mOnZoomScrollChanged = null;
		mContext = null;
		if(mActiveElementsManager != null){
			mActiveElementsManager.destroy();
			mActiveElementsManager = null;
		}
		
		if(mImage != null){
			mImage.setImageBitmap(null);
			mImage = null;
		}
		if(mZoomScrollView != null){
			mZoomScrollView.releaseView(null);
			mZoomScrollView = null;
		}
		if(mView != null){
			mView.removeAllViewsInLayout();
			mView = null;
		}
	}


	
	public interface OnPageDemand{
		void getBitmapForPage(IBitmapPack temPack);
	}
	
	@Override
	public void setCurrentlyChoosenPage(int nr) {
		
		// Another page was chosen: this one hides its image, sends status 2 to the overlay, resets
		// zoom and stops auto-showing elements.
		if(nr != mPageNr){
			if(mImage != null){
				mImage.setVisibility(View.INVISIBLE);
				if(mActiveElementsManager != null)mActiveElementsManager.setStatus(new ElementStatus(2));
				if(mZoomScrollView != null){
					mZoomScrollView.doubleTap(false, null);
				}
				wasAutostart = false;
			}
		}else{
			wasAutostart = true;
			if(mImage != null){
				// If the image is not loaded yet, setImageFromPack fades it in and shows the points
				// after loading.
				if(wasImageLoaded){
					setAnimationForCurrentPage();
					showPointsWithDelay();
				}
			}
		}
	}


	@Override
	public void onScale(boolean start) {
		if(start){
			if(mActiveElementsManager != null){
				mActiveElementsManager.setStatus(new ElementStatus(4));
			}
		}else{
			if(mActiveElementsManager != null)mActiveElementsManager.setStatus(new ElementStatus(3));
		}
	}
	
	/**
	 * Passes element taps and long touches from the overlay to the zoom listener, and drops them
	 * when none is set.
	 */
	ActiveElementsManager.ActiveElementsHandler mActiveElementsHandler = new ActiveElementsManager.ActiveElementsHandler() {

		@Override
		public void onElementClicked(final Element item) {
			if(mOnZoomScrollChanged != null)
				mOnZoomScrollChanged.onTapAtElement(item);
		}

		@Override
		public void addNoteToElement(final Element item) {
			if(mOnZoomScrollChanged != null)
				mOnZoomScrollChanged.onLongTouchedElement(item);
		}
	};
}
