/*
 * Page-counting results: page totals per chapter, and requests to render a given chapter while
 * counting.
 */
package pl.quaderex.epub.renderer.logic.listeners;

import android.util.SparseIntArray;

public interface PageCounterListener {
    void onPageCount(SparseIntArray chapterPages);
    void renderChapter(int chapter, int chaptersCount);
}
