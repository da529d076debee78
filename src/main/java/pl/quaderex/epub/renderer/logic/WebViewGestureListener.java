/*
 * Turns touches into page-turn and center-tap calls on a GestureListener. Native gestures arrive
 * through the GestureDetector callbacks, while clicks and swipes measured by page JavaScript
 * arrive through invokeJSClick and invokeJSFling. Both paths classify taps by horizontal position:
 * the left fifth of the page goes back, the right fifth goes forward, and the middle is a center
 * tap. Call setMargins first, because native taps take the page width as the display width minus
 * both margins.
 */
package pl.quaderex.epub.renderer.logic;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import pl.quaderex.epub.renderer.logic.listeners.GestureListener;

public class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final GestureListener mListener;
    private final Context mContext;
    /**
     * Fraction of the page width covered by each side tap zone.
     */
    private static final double TOUCH_AREA_PERCENT = 0.2;
    private int mMargins = 0;

    public WebViewGestureListener(Context context, GestureListener listener) {
        super();
        mContext = context;
        mListener = listener;
    }

    public void setMargins(int margins) {
        mMargins = margins;
    }

    public void invokeJSClick(int x, int pageWidth) {
        onTap(x, pageWidth);
    }

    public void invokeJSFling(int startX, int endX) {
        // Only swipes whose start is above 0 and that travel more than 100 px count. For example,
        // startX 300 and endX 150 differ by 150, and because the finger moved left this goes to
        // the next page.
        if (startX > 0 && Math.abs(startX - endX) > 100) {
            if (endX - startX > 100) {
                mListener.onPrevious();
            } else if (startX - endX > 100) {
                mListener.onNext();
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (e1 != null && e2 != null) {
            // Multi-finger gestures such as pinches never turn pages.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                result = false;
            } else {
                try {
                    // The drag must cover more than 100 px horizontally and move faster than 800
                    // px/s in either direction. A leftward drag goes to the next page and a
                    // rightward drag to the previous one.
                    if (e1.getX() - e2.getX() > 100
                            && Math.abs(velocityX) > 800) {
                        mListener.onNext();
                        result = true;
                    } else if (e2.getX() - e1.getX() > 100
                            && Math.abs(velocityX) > 800) {
                        mListener.onPrevious();
                        result = true;
                    }
                } catch (Exception e) {
                    // pass
                }
            }
        }

        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return onMotionEvent(e) ? false : super.onSingleTapConfirmed(e);
    }

    public boolean onDoubleTap(MotionEvent e) {
        return onMotionEvent(e) ? false : super.onDoubleTap(e);
    };

    private boolean onMotionEvent(MotionEvent e) {
        // On API levels up to GINGERBREAD_MR1 native taps are never classified, so this method
        // returns false.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) {
            final Point size = new Point();
            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(size);
            // Each horizontal margin is subtracted once. For example, a 1080 px display with
            // margins of 40 gives a page width of 1000.
            final int pageWidth = size.x - mMargins * 2;
            final int x = (int) e.getX();
            if(onTap(x, pageWidth)) {
                return true;
            }
        }
        return false;
    }

    private boolean onTap(int x, int pageWidth)
    {
        // With pageWidth 1000 the boundaries are 200 and 800. An x of 150 goes back, 900 goes
        // forward, and 500 is a center tap.
        final double minBoundary = pageWidth * TOUCH_AREA_PERCENT;
        final double maxBoundary = pageWidth - minBoundary;

        if (x < minBoundary) {
            mListener.onPrevious();
            return true;
        }
        else if (x > maxBoundary) {
            mListener.onNext();
            return true;
        } else {
            mListener.onCenterTap();
        }
        // A center tap returns false, so the native callers fall back to the superclass result.
        return false;
    };
}
