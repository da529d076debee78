/*
 * Every change of zoom or position ends in moveTo, which clamps the offset and applies scale and
 * translation to the child around its top-left corner, so mScale, mScrollX and mScrollY always
 * match what is shown. Each touch goes to both the pinch detector and the gesture detector before
 * the children, and the listener hears when a pinch starts and ends.
 */
package pl.quaderex.publisher.zooming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import pl.quaderex.publisher.objects.readercomponets.Element;

/**
 * Shows its one child scaled: at the smallest scale set by setMinScale (the page fitted to the
 * screen), zoomed up to four times that by pinching or twice by a double tap, and moved by
 * dragging while zoomed.
 */
public class ZoomScrollView extends FrameLayout {

	public interface OnZoomScrollChanged {
		void onTapAtElement(Element item);

		void onLongTouchedElement(Element item);

		void onScale(boolean start);
	}

	private float mMinScale = 1f;
	private float mScale = 1f;
	private float mScrollX;
	private float mScrollY;
	private OnZoomScrollChanged mOnZoomScrollChanged;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public ZoomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// At the smallest scale a double tap zooms in; at any larger one it zooms back
				// out.
				doubleTap(mScale <= mMinScale, e);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale <= mMinScale) {
					return false;
				}
				moveTo(mScrollX + distanceX, mScrollY + distanceY);
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (mOnZoomScrollChanged != null) mOnZoomScrollChanged.onScale(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setScale(mScale * detector.getScaleFactor());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				if (mOnZoomScrollChanged != null) mOnZoomScrollChanged.onScale(false);
			}
		});
	}

	public void setOnZoomScrollManager(OnZoomScrollChanged onZoomScrollChanged) {
		mOnZoomScrollChanged = onZoomScrollChanged;
	}

	/** Sets the smallest scale and shows the child at it, from the point x, y of the child. */
	public void setMinScale(float scale, int x, int y) {
		mMinScale = scale;
		mScale = scale;
		// x and y are in the child's unscaled units, so they are multiplied by the scale to give
		// the scroll offset.
		moveTo(x * scale, y * scale);
	}

	/** Zooms in to twice the smallest scale around the tapped point, or back out to it. */
	public void doubleTap(boolean zoomIn, MotionEvent e) {
		if (zoomIn && e != null) {
			// The child's point under the finger; after rescaling, the scroll is set so that point
			// stays under the finger. E.g. min scale 0.5, no scroll, tap at (100, 200): the point
			// is (200, 400), the scale becomes 1 and the scroll (100, 200), before moveTo clamps
			// it.
			float x = (mScrollX + e.getX()) / mScale;
			float y = (mScrollY + e.getY()) / mScale;
			mScale = 2 * mMinScale;
			moveTo(x * mScale - e.getX(), y * mScale - e.getY());
		} else {
			mScale = mMinScale;
			moveTo(0, 0);
		}
	}

	public void releaseView(View view) {
		mOnZoomScrollChanged = null;
		removeAllViews();
	}

	private void setScale(float scale) {
		float old = mScale;
		// A pinch stays between the smallest scale and four times it; the scroll is scaled by the
		// same ratio, so the child's point at the top-left corner stays there.
		mScale = Math.max(mMinScale, Math.min(4 * mMinScale, scale));
		moveTo(mScrollX * mScale / old, mScrollY * mScale / old);
	}

	private void moveTo(float x, float y) {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		// The offset stays between 0 and the scaled child's size less this view's size; when the
		// scaled child is smaller than the view the upper bound is negative and the offset becomes
		// 0.
		mScrollX = Math.max(0, Math.min(x, child.getMeasuredWidth() * mScale - getWidth()));
		mScrollY = Math.max(0, Math.min(y, child.getMeasuredHeight() * mScale - getHeight()));
		child.setPivotX(0);
		child.setPivotY(0);
		child.setScaleX(mScale);
		child.setScaleY(mScale);
		child.setTranslationX(-mScrollX);
		child.setTranslationY(-mScrollY);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// the child keeps its own size; the scale fits it to the screen
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		// Margins are ignored: the child is measured unbounded like any other.
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// while zoomed the drag moves the page, not the pagers around it
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(mScale > mMinScale);
		super.dispatchTouchEvent(ev);
		// Returns true for every event so this view keeps getting the whole gesture, which both
		// detectors need.
		return true;
	}
}
