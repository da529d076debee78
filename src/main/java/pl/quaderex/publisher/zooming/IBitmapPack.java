/*
 * Only the bitmap is settable; the page, row and flags describe what to load.
 */
package pl.quaderex.publisher.zooming;

import android.graphics.Bitmap;

/**
 * A request for the image of a page's row, and the image once loaded.
 */
public interface IBitmapPack {

	int getPage();

	int getRaw();

	boolean isDemo();

	boolean isThumb();

	Bitmap getBitmap();

	void setBitmap(Bitmap bitmap);
}
