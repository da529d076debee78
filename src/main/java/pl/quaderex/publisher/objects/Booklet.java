/*
 * A mutable holder for a booklet's stored fields, its style and its sub-issue list, which Dao
 * fills and reads. The id stays a string, but Dao parses it with Integer.parseInt, so it must be
 * numeric. The issue id, not the booklet id, is the key Dao stores its style under.
 */
package pl.quaderex.publisher.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A booklet (a magazine read page by page): its id, the issue it belongs to, when it was last
 * modified, its path, its orientation, its style and its sub-issues in order.
 */
public class Booklet {

	private String mBookletId;
	/**
	 * Dao uses this as the style's key when reading, saving and deleting the booklet's style.
	 */
	private int mIssueId;
	private String mName;
	/**
	 * Kept as the text received; Dao stores it unparsed.
	 */
	private String mModified;
	private String mChildPath;
	private boolean mOrientationPortrait;
	private Style mStyle;
	/**
	 * The list starts empty, so loops over it never meet null before setmSubIssuesList is called.
	 */
	private List<SubIssue> mSubIssuesList = new ArrayList<SubIssue>();

	public Booklet(String bookletId, int issueId, String name, String modified, String childPath, boolean orientationPortrait) {
		mBookletId = bookletId;
		mIssueId = issueId;
		mName = name;
		mModified = modified;
		mChildPath = childPath;
		mOrientationPortrait = orientationPortrait;
	}

	public String getmBookletId() {
		return mBookletId;
	}

	public int getIssueId() {
		return mIssueId;
	}

	public String getName() {
		return mName;
	}

	public String getModified() {
		return mModified;
	}

	/** The booklet's path on the server, e.g. "api/booklet/7"; its last segment is the booklet id. */
	public String getChildPath() {
		return mChildPath;
	}

	public boolean isOrientationPortrait() {
		return mOrientationPortrait;
	}

	public Style getStyle() {
		return mStyle;
	}

	public void setStyle(Style style) {
		mStyle = style;
	}

	public List<SubIssue> getmSubIssuesList() {
		return mSubIssuesList;
	}

	public void setmSubIssuesList(List<SubIssue> subIssuesList) {
		// The given list itself is kept, not a copy, so later changes by the caller show here.
		mSubIssuesList = subIssuesList;
	}
}
