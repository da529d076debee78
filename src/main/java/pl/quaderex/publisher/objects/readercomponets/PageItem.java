/*
 * Immutable page record that also serves as a page loader item: its loader id is the page id, and
 * its stored file is named after that id.
 */
package pl.quaderex.publisher.objects.readercomponets;

import pl.quaderex.publisher.ui.util.IPageLoaderItem;

/**
 * One page of a sub-issue (a row of the parts table), or one picture of a gallery element.
 */
public class PageItem implements IPageLoaderItem {

	private String mPageId;
	private String mName;
	private int mPosition;
	private boolean mDemo;

	public PageItem(String pageId, String name, int position, boolean demo) {
		mPageId = pageId;
		mName = name;
		mPosition = position;
		mDemo = demo;
	}

	public String getPageId() {
		return mPageId;
	}

	public String getName() {
		return mName;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean isDemo() {
		return mDemo;
	}

	@Override
	public String getPageLoaderItemId() {
		return mPageId;
	}

	@Override
	public String getStorageNameFile() {
		// For example, page id p12 is stored in a file named p12.png.
		return mPageId + ".png";
	}
}
