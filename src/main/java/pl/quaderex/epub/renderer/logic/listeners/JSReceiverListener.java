/*
 * Events that page JavaScript reports back: document ready, measured widths, clicks, swipes,
 * anchor links, search-hit positions and responsiveness.
 */
package pl.quaderex.epub.renderer.logic.listeners;

public interface JSReceiverListener {
    void onDocumentReady();

    void onPageWidth(int width);

    void onDocumentClick(int x, int pageWidth);

    void onDocumentFling(int startX, int endX);

    void onDocumentWidth(int width);

    void onAnchorClick(String href);

    void onSearchElementPositon(int position);

    void onResponding();
}
