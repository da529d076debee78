package pl.quaderex.epub.renderer.logic;

import android.util.SparseIntArray;

import pl.quaderex.epub.renderer.logic.listeners.NavigationListener;

/**
 * Tracks the chapter index, the page within the chapter and the zero-based absolute page. Page
 * counts are chapter widths divided by page width, rounded up.
 */
public class Navigation {

	private int mPage;
	private int mChapterIndex;
	private int mAbsolutePage;
	private int mPageWidth;
	private int mChapterWidth;
	private int mTotalPages;
	private boolean mScrollToEnd = false;
	private int mScrollToChapter = -1;
	private int mScrollToPage = -1;
	private NavigationListener mListener;
	
	private SparseIntArray mChaptersTotalWidth;

	/**
	 * Controller for navigation between pages/chapters
	 */
	public Navigation(NavigationListener listener) {
		mChapterIndex = 0;
		mAbsolutePage = 0;
		mTotalPages = 0;
		mPage = 0;
		mListener = listener;
	}

	/**
	 * Navigate to next chapter
	 */
	public void nextChapter() {
		// Stops at the last chapter. The absolute page advances by one because the next chapter
		// starts on a new page.
		if (mChapterIndex + 1 < mListener.navGetChaptersCount()) {
			mAbsolutePage++;
			mChapterIndex++;
			mListener.navRenderBook();
			updatePageInfo();
		}
	}

	/**
	 * Navigate to previous chapter
	 */
	public void previousChapter() {
		if (mAbsolutePage >= 1) {
			// The absolute page never goes below 0.
			mAbsolutePage = Math.max(0, --mAbsolutePage);
		}

		if (mChapterIndex != 0) {
			mChapterIndex--;
			mListener.navRenderBook();
			updatePageInfo();
		}

	}

	/**
	 * Navigate to next page
	 */
	public void nextPage() {
		if (mPage + 1 >= getChapterPageCount()) {
			nextChapter();
		} else {
			mPage++;
			mAbsolutePage++;
			mListener.navScrollToPosition(mPage * mPageWidth);
			updatePageInfo();
		}
	}

	/**
	 * Navigate to previous page
	 */
	public void previousPage() {
		if (mChapterIndex == 0 && mPage == 0) {
			// do nothing
			return;
		}

		// Going back across a chapter lands on its last page. The flag makes the next
		// isScrollToEnd call return true, so the view scrolls to the end after rendering.
		if (mPage <= 0) {
			previousChapter();
			setLastPage();
			mScrollToEnd = true;
		} else {
			mPage--;
			mAbsolutePage--;
			mListener.navScrollToPosition(mPage * mPageWidth);
			updatePageInfo();
		}
	}
	
	public void scrollToPage() {
		mListener.navScrollToPosition(mScrollToPage * mPageWidth);
		// One-shot: clearing the target makes isScrollToPage false until goToPage sets it again.
		mScrollToPage = -1;
	}

	/**
	 * Return scrollToEnd reference value "scrollToEnd"
	 */
	public boolean isScrollToEnd() {
		// Reading clears the flag, so it reports true at most once per set.
		boolean value = mScrollToEnd;
		mScrollToEnd = false;
		return value;
	}
	
	public boolean isScrollToPage() {
		return (mScrollToChapter == mChapterIndex && mScrollToPage != -1);
	}
	
	/**
	 * Return number of pages in chapter
	 */
	public int getChapterPageCount() {
		// Uses valueAt, so the chapter index must equal the array position. That holds when keys
		// 0..n-1 are appended in order. Example: width 2500 at page width 1000 gives 3 pages.
		mChapterWidth = mChaptersTotalWidth.valueAt(mChapterIndex);
		double value = mChapterWidth / (double) mPageWidth;
		return (int) Math.ceil(value);
	}

	/**
	 * Return number of all book pages
	 */
	public int getBookPageCount() {
		// Cached once nonzero. A new chapter array keeps the old total unless goToPage recomputes
		// it.
		if (mTotalPages == 0) {
			mTotalPages = getBookPageCount(mChaptersTotalWidth.size());
		}

		return mTotalPages;
	}
	
	/**
	 * Get number of pages for each chapter
	 */
	public SparseIntArray getChapterPages() {
		SparseIntArray array = new SparseIntArray();
		
		int count = mChaptersTotalWidth.size();
		
		for (int i=0;i<count;i++) {
			int chapterWidth = mChaptersTotalWidth.get(i);
			int pages = (int) Math.ceil(chapterWidth / (double)mPageWidth);
			
			array.append(i, pages);
		}
		
		return array;
	}

	/**
	 * Return number of book pages before given chapter
	 */
	public int getBookPageCount(int chapterIndex) {
		if (mChaptersTotalWidth != null) {
			int chaptersTotalPages = 0;
	
			for (int i = 0; i < chapterIndex; i++) {
				int chapterWidth = mChaptersTotalWidth.get(i);
				chaptersTotalPages += (int) Math.ceil(chapterWidth / (double) mPageWidth);
			}
	
			// Each chapter starts on a new page, so it is rounded up on its own: chapter widths
			// 1500 and 1500 at page width 1000 give 4 pages.
			return chaptersTotalPages;
		}
		return 0;
	}

	/**
	 * Reset page selection for current chapter
	 */
	public void reset() {
		mPage = 0;

		if (mChaptersTotalWidth != null) {
			mChapterWidth = mChaptersTotalWidth.valueAt(mChapterIndex);
			updatePageInfo();
		}
	}

	/**
	 * Navigate to given absolute page number
	 */
	public void goToPage(int newPage) {
		if (mChaptersTotalWidth != null) {
			// newPage is 1-based, while the absolute page is stored 0-based.
			mAbsolutePage = Math.max(0, newPage - 1);

			int totalPageCount = 0;
			int count = mChaptersTotalWidth.size();

			for (int i = 0; i < count; i++) {
				int chapterWidth = mChaptersTotalWidth.get(i);
				totalPageCount += (int) Math.ceil(chapterWidth / (double) mPageWidth);
				
				// The first chapter whose cumulative page count reaches newPage contains it.
				// Example: with 3 pages before the chapter, newPage 5 gives chapter page 1.
				if (totalPageCount >= newPage) {
					int bookPageCount = getBookPageCount(i);
					mChapterIndex = i;
					mPage = Math.max(0, newPage - bookPageCount - 1);
					mTotalPages = getBookPageCount(mChaptersTotalWidth.size());
					mScrollToChapter = i;
					// The scroll waits until this chapter is rendered, and isScrollToPage matches
					// it by chapter index.
					mScrollToPage = mPage;
					updatePageInfo();
					break;
				}
			}
		}
	}
	
	/**
	 * Calculate page based on given position
	 */
	public void setPageFromPosition(int position) {
		int bookPageCount = getBookPageCount(mChapterIndex);
		// Positions up to one page width map to page 0. Position 2500 at width 1000 maps to page
		// 2.
		mScrollToPage = Math.max(0, (int) Math.ceil(position / (double)mPageWidth)-1);
		mPage = mScrollToPage;
		mAbsolutePage = Math.max(0, mPage + bookPageCount);
		updatePageInfo();
	}

	/**
	 * Convert current page to %
	 */
	public float getPercent() {
		return mAbsolutePage * 100.0f / mTotalPages;
	}

	/**
	 * Convert % to absolute page number
	 */
	public int percentToPage(float percent) {
		// Returns a 1-based page for goToPage, at most the last page. Example: 50 percent of 200
		// pages gives 101, 100 percent gives 200.
		return Math.min(mTotalPages, Math.round(mTotalPages / 100.0f * percent) + 1);
	}

	public void goToChapter(int index) {
		mChapterIndex = index;
		mPage = 0;
		mAbsolutePage = Math.max(0, getBookPageCount(index));

		updatePageInfo();
	}
	
	/**
	 * Set page size
	 */
	public void setPageWidth(int pageWidth) {
		mPageWidth = pageWidth;
	}

	/**
	 * Set current page of chapter
	 */
	public void setPage(int page) {
		mPage = page;
	}

	/**
	 * Return current selected chapter index
	 */
	public int getChapterIndex() {
		return mChapterIndex;
	}

	public void setChapterIndex(int index) {
		mChapterIndex = index;
	}

	/**
	 * Update width of each chapter
	 */
	public void setChapterPages(SparseIntArray value) {
		mChaptersTotalWidth = value;
		getBookPageCount();
	}

	/**
	 * Set page to last
	 */
	public void setLastPage() {
		// Never below 0, even when the chapter has no width.
		int lastPage = Math.max(0, getChapterPageCount() - 1);
		mPage = lastPage;
	}

	/**
	 * Notify listener about page info
	 */
	private void updatePageInfo() {
		// The listener never sees a negative current page.
		mListener.navPageInfo(Math.max(0, mAbsolutePage), mTotalPages);
	}
}
