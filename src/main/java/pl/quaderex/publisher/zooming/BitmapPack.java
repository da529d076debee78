/*
 * Holds a request's fixed page, row, demo flag and thumbnail flag, and one mutable part, the
 * bitmap, which setBitmap replaces once the image is loaded.
 */
package pl.quaderex.publisher.zooming;

import android.graphics.Bitmap;

public class BitmapPack implements IBitmapPack {

	private final int mPage;
	private final int mRaw;
	private Bitmap mBitmap;
	private final boolean mDemo;
	private final boolean mThumb;

	public BitmapPack(int page, int raw, Bitmap bitmap, boolean isDemo, boolean isThumb) {
		mPage = page;
		mRaw = raw;
		mBitmap = bitmap;
		mDemo = isDemo;
		mThumb = isThumb;
	}

	@Override
	public int getPage() {
		return mPage;
	}

	@Override
	public int getRaw() {
		return mRaw;
	}

	@Override
	public boolean isDemo() {
		return mDemo;
	}

	@Override
	public boolean isThumb() {
		return mThumb;
	}

	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
