/*
 * Callbacks a BookView sends to its host about chapter loading, page-count results and progress,
 * the current page, center taps, unresponsive pages and errors.
 */
package pl.quaderex.epub.renderer.logic.listeners;

public interface BookViewListener {
    void onPageCountCompleted(String pageInfo);

    void onLoadingCompleted();

    void onProgress(int currentChapter, int chaptersCount);

    void onCenterTap();

    void onBeginLoadingChapter();

    void onEndLoadingChapter();

    void onError(Exception e);

    void onPageInfo(int page, int pages);

    void onEndChapterFreeze();
}
