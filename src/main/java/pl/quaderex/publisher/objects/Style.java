/*
 * Plain holder of a CSS string and the id it is stored under; getObjectId and getBookletId both
 * return that same id, which Parser fills with the issue id.
 */
package pl.quaderex.publisher.objects;

/**
 * The CSS of a booklet's articles, kept under the booklet's issue id.
 */
public class Style {

	private int mBookletId;
	private String mContentStyle;

	public int getObjectId() {
		return mBookletId;
	}

	public int getBookletId() {
		return mBookletId;
	}

	public void setBookletId(int bookletId) {
		mBookletId = bookletId;
	}

	public String getContentStyle() {
		return mContentStyle;
	}

	public void setContentStyle(String contentStyle) {
		mContentStyle = contentStyle;
	}
}
