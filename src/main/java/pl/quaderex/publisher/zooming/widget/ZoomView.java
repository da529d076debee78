/*
 * Declares the calls a row fragment answers: setting who is asked for its images, taking images
 * and configuration changes, hearing the chosen page and when a zoom starts or ends, and being
 * destroyed.
 */
package pl.quaderex.publisher.zooming.widget;

import android.support.v4.app.Fragment;

import pl.quaderex.publisher.zooming.IBitmapPack;

/**
 * A zoomable view of one row image of a booklet page.
 */
public abstract class ZoomView extends Fragment {

	public abstract void setPageDemandListener(FragmentZoomView.OnPageDemand onPageDemand);

	public abstract void setImageFromPack(IBitmapPack pack);

	public abstract void noticeConfigurationChanged(boolean is);

	public abstract void destroy();

	/** nr is the page now chosen in the reader. */
	public abstract void setCurrentlyChoosenPage(int nr);

	/** A zoom gesture starts (true) or ends (false). */
	public abstract void onScale(boolean start);
}
