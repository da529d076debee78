/*
 * Signals that the first placeholder page or a later page has finished loading.
 */
package pl.quaderex.epub.renderer.logic.listeners;

public interface WebViewClientListener {
    void onIntialPageLoaded();
    void onPageLoaded();
}
