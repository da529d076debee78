/*
 * Declares what the reader calls on one page: building and preparing its view, giving it images
 * and reload requests, passing on configuration, element status and the chosen page, pausing and
 * resuming it, and handing back its state as a Bundle.
 */
package pl.quaderex.publisher.zooming.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import pl.quaderex.publisher.ui.util.ImageReloader;
import pl.quaderex.publisher.util.ElementStatus;
import pl.quaderex.publisher.zooming.IBitmapPack;

/**
 * One page of the booklet reader: its view exists between create and release.
 */
public interface IPage {

	View create(Context context);

	void init(View view);

	void setImageByPack(IBitmapPack tempPack);

	/** Gives up the view (unless paused) and returns the page's state. */
	Bundle release();

	void destroy();

	Bundle getState();

	void reloadConfig();

	/** nr is the page now chosen in the reader. */
	void setCurrentItem(int nr);

	IPage getPage();

	void setStatusForElements(ElementStatus status);

	void refresh(ImageReloader reload);

	void resume();

	void pause();
}
