/*
 * Requests that Navigation makes of its view: rerender, report a page, scroll to a position, and
 * count chapters.
 */
package pl.quaderex.epub.renderer.logic.listeners;

public interface NavigationListener {
    void navRenderBook();
    void navPageInfo(int page, int pages);
    void navScrollToPosition(int position);
    int navGetChaptersCount();
}
