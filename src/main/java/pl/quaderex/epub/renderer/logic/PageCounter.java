/*
 * Measures the width of each spine chapter, one chapter at a time, using a timer and callbacks.
 * start resets state and runs onTick every 40 ms on a Timer thread; an idle tick asks the listener
 * to render the next chapter, onPageLoaded then requests the document width, and onDocumentWidth
 * records it, which frees the next tick. Once every chapter has a width the timer stops and the
 * listener gets a map from chapter index to width, despite the field's name.
 */
package pl.quaderex.epub.renderer.logic;

import android.util.SparseIntArray;

import java.util.Timer;
import java.util.TimerTask;

import pl.quaderex.epub.reader.Book;
import pl.quaderex.epub.renderer.logic.listeners.PageCounterListener;
import pl.quaderex.epub.renderer.view.BookView;

public class PageCounter {
	
	private static final int INTERVAL = 40;
	
	private SparseIntArray mChapterPages;
	private int mCurrentChapterIndex;
	private Book mBook;
	private Timer mTimer;
	
	private BookView mBookView;
	private boolean mCountingInProgess = false;
	private boolean mChapterCoutningInProgress = false;
	/**
	 * Blocks width reports when no chapter is waiting for one; it starts true so a report before
	 * the first render is dropped, and only a tick that starts a chapter clears it.
	 */
	private boolean mLockSetWidth = true;
	private PageCounterListener mListener;
	
	public PageCounter(Book book, BookView bookView, PageCounterListener listener) {
		mBook = book;
		mBookView = bookView;
		mListener = listener;
	}
	
	/**
	 * Start counting pages
	 */
	public void start() {
		// Capacity comes from the spine size; calling start again discards earlier widths and
		// begins from chapter 0.
		mChapterPages = new SparseIntArray(mBook.opf.spine.items.size());
		mCountingInProgess = true;
		mCurrentChapterIndex = 0;
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				onTick();
			}
		}, 0, INTERVAL);
	}
	
	/**
	 * Cancel counting pages
	 */
	public void cancel() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	/**
	 * Page has been loaded
	 */
	public void onPageLoaded() {
		// The width is requested only while a chapter render is pending, so page loads outside
		// counting do not trigger it.
		if (mChapterCoutningInProgress) {
			mBookView.getJSCaller().getDocumentWidth();
		}
	}
	
	/**
	 * Receive chapter width
	 */
	public void onDocumentWidth(int chapterWidth) {
		// Only the first width after each render is stored; duplicate reports are ignored until
		// the next tick clears the lock.
		if (!mLockSetWidth) {
			mLockSetWidth = true;
			mChapterPages.append(mCurrentChapterIndex, chapterWidth);
			mCurrentChapterIndex++;
			mChapterCoutningInProgress = false;
		}
	}
	
	/**
	 * Check if counting pages in progress
	 */
	public boolean isCounting() {
		return mCountingInProgess;
	}
	
	/**
	 * Renders next chapter
	 */
	private void onTick() {
		// Ticks during a pending chapter do nothing, so a slow render only delays the next one.
		if (!mChapterCoutningInProgress) {
			int chapters = mBook.opf.spine.items.size();
			
			// With an empty spine the first tick ends counting at once and reports an empty map.
			if (mCurrentChapterIndex >= chapters) {
				mCountingInProgess = false;
				mChapterCoutningInProgress = false;
				mTimer.cancel();
				mListener.onPageCount(mChapterPages);
			} else {
				mLockSetWidth = false;
				mChapterCoutningInProgress = true;
				mListener.renderChapter(mCurrentChapterIndex, chapters);
			}
		}
	}

}
