/*
 * Process-wide holder, created lazily, for a library item id and a free flag that init sets
 * together.
 */
package pl.quaderex.publisher.talvivan.bridge;

public class CCHolder {

	public static CCHolder sInstance = null;

	private int mLibraryItemId;
	private boolean isFree;

	public static synchronized CCHolder getInstance() {
		if (sInstance == null) {
			sInstance = new CCHolder();
		}
		return sInstance;
	}

	public static void init(int libraryId, boolean _isFree) {
		// Both getInstance calls return the same object, so the two values land on one holder.
		getInstance().setLibraryItemId(libraryId);
		getInstance().setFree(_isFree);
	}

	public void setLibraryItemId(int libraryItemId) {
		this.mLibraryItemId = libraryItemId;
	}

	public int getLibraryItemId() {
		return mLibraryItemId;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}
}
