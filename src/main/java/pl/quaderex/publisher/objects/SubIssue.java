/*
 * Holds one sub-issue's identity and two live lists, pages and elements, which Parser fills
 * through the getters after construction. The getters return the lists themselves, so changes a
 * caller makes show in this object.
 */
package pl.quaderex.publisher.objects;

import java.util.ArrayList;
import java.util.List;

import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.PageItem;

/**
 * A part of a booklet (a PDF on the publisher's side) with its pages and active elements. Its id is
 * also its row id in the database.
 */
public class SubIssue {

	private int mObjectId;
	private String mBookletId;
	private int mPosition;
	private String mName;
	private List<PageItem> mPagesList = new ArrayList<PageItem>();
	private List<Element> mElementsList = new ArrayList<Element>();

	public SubIssue(int objectId, String bookletId, int position, String name) {
		mObjectId = objectId;
		mBookletId = bookletId;
		mPosition = position;
		mName = name;
	}

	/**
	 * getObjectId and getSubIssueId return the same id; Parser also hands it to each element as
	 * that element's sub-issue id.
	 */
	public int getObjectId() {
		return mObjectId;
	}

	public int getSubIssueId() {
		return mObjectId;
	}

	public String getBookletId() {
		return mBookletId;
	}

	public int getPosition() {
		return mPosition;
	}

	public String getName() {
		return mName;
	}

	/** The pages read from the booklet's JSON; pages stored in the database come from Dao.getPageList. */
	public List<PageItem> getPagesList() {
		return mPagesList;
	}

	public List<Element> getElementsList() {
		return mElementsList;
	}
}
