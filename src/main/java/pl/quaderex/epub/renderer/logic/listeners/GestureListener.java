/*
 * Page-turn and tap actions raised by gesture recognition such as WebViewGestureListener.
 */
package pl.quaderex.epub.renderer.logic.listeners;

public interface GestureListener {

    void onPrevious();

    void onNext();

    void onCenterTap();

    void onDoubleTap();

}
