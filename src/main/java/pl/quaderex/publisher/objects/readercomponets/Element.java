/*
 * An element is filled in three steps: the constructor fixes its ids and type, setTexts and
 * setArea add its texts and area, and Parser appends gallery paths to the live list that
 * getGallery returns. Area floats left unset read as 0.
 */
package pl.quaderex.publisher.objects.readercomponets;

import java.util.ArrayList;
import java.util.List;

/**
 * An active element on a booklet page: an article, an image or a gallery. It covers the part of
 * its page given by x, y, width and height, as fractions of the page's size. An image's content is
 * the path of its file on the server, an article's content its HTML; a gallery has the server paths
 * of its pictures.
 */
public class Element {

	private String mId;
	private int mIssueId;
	private int mSubIssueId;
	private String mPageId;
	private String mType;
	private String mName;
	private String mName2;
	private String mLead;
	private String mContent;
	/**
	 * The area is given as fractions of the page: x 0.5 with width 0.25 on a page 1000 px wide
	 * covers 500 to 750 px. Parser stores 0 for any value it does not find.
	 */
	private float mX, mY, mWidth, mHeight;
	private List<String> mGallery = new ArrayList<String>();

	public Element(String id, int issueId, int subIssueId, String pageId, String type) {
		mId = id;
		mIssueId = issueId;
		mSubIssueId = subIssueId;
		mPageId = pageId;
		mType = type;
	}

	/**
	 * Overwrites all four texts at once; Parser passes an empty string for any text it does not
	 * find.
	 */
	public void setTexts(String name, String name2, String lead, String content) {
		mName = name;
		mName2 = name2;
		mLead = lead;
		mContent = content;
	}

	public void setArea(float x, float y, float width, float height) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
	}

	public String getId() {
		return mId;
	}

	public int getIssueId() {
		return mIssueId;
	}

	public int getSubIssueId() {
		return mSubIssueId;
	}

	public String getPageId() {
		return mPageId;
	}

	public String getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public String getName2() {
		return mName2;
	}

	public String getLead() {
		return mLead;
	}

	public String getContent() {
		return mContent;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	/** The server paths of a gallery's pictures, as read from the JSON; stored ones come from Dao.getListOfElementsGallery. */
	public List<String> getGallery() {
		return mGallery;
	}
}
