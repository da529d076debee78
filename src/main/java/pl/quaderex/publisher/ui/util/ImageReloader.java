/*
 * An immutable value carrying a type, a page and a row; ZoomingActivity builds one for each
 * finished download and hands it to every page's refresh.
 */
package pl.quaderex.publisher.ui.util;

/**
 * Names an image that has arrived and should be shown again: its type (PageLoader.RELOAD_IMAGE or
 * RELOAD_GALLERY_IMAGE), page and row.
 */
public class ImageReloader {

	private final int mType;
	private final int mPage;
	private final int mRaw;

	public ImageReloader(int type, int page, int raw) {
		mType = type;
		mPage = page;
		mRaw = raw;
	}

	public int getType() {
		return mType;
	}

	public int getPage() {
		return mPage;
	}

	public int getRaw() {
		return mRaw;
	}
}
