/*
 * Wraps a status number; isVisible is true only for 1 and 3.
 */
package pl.quaderex.publisher.util;

/**
 * What the active elements of a page do: 1 shown, 2 hidden (another page was chosen), 3 shown
 * again after a zoom, 4 hidden while zooming.
 */
public class ElementStatus {

	private final int mStatus;

	public ElementStatus(int status) {
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	public boolean isVisible() {
		// Any other value, including 2, 4 and unknown numbers, counts as hidden.
		return mStatus == 1 || mStatus == 3;
	}
}
