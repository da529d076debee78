/*
 * Wraps one SQLite database for booklets behind a process-wide SQLiteOpenHelper singleton.
 * saveBooklet writes a booklet and, per sub-issue, first deletes that sub-issue's old pages,
 * elements and gallery rows, then inserts the new ones in one transaction. The readers rebuild
 * objects piecemeal: getBookletById brings back sub-issues without pages, and pages, elements and
 * gallery pictures are fetched by their own calls. Styles are keyed by the booklet's issue id, not
 * its booklet id, in every read, write and delete. Stored users are looked up through Sugar ORM
 * rather than these tables.
 */
package pl.quaderex.publisher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import pl.quaderex.publisher.authorization.AuthorizationResult;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.objects.Style;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.PageItem;
import pl.quaderex.publisher.ui.util.IPageLoaderItem;

/**
 * The app's local database access, one instance per process. The booklet database holds the
 * booklets, their sub-issues, their pages (table parts), their active elements with the pictures
 * of the galleries, and their styles.
 */
public class Dao extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "booklets.db";
	private static final int DATABASE_VERSION = 1;

	private static Dao sInstance;

	public static synchronized Dao getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept so the shared helper never holds an activity.
			sInstance = new Dao(context.getApplicationContext());
		}
		return sInstance;
	}

	private Dao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** The stored user with this local id, or null. */
	public AuthorizationResult getUserWithId(int id) {
		// This goes through SugarRecord's own lookup, not the tables created below.
		return AuthorizationResult.findById(AuthorizationResult.class, (long) id);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file is first created; these tables then stay as
		// they are for version 1.
		db.execSQL("CREATE TABLE booklets (booklet_id INTEGER PRIMARY KEY, booklet_issue_id INTEGER, booklet_name TEXT,"
				+ " booklet_modified TEXT, booklet_path TEXT, booklet_portrait INTEGER)");
		db.execSQL("CREATE TABLE subissues (subissue_id INTEGER PRIMARY KEY, subissue_booklet_id INTEGER,"
				+ " subissue_position INTEGER, subissue_name TEXT)");
		// parts and gallery have no key, so repeated inserts would duplicate rows. saveBooklet
		// avoids that by deleting a sub-issue's rows before inserting it again.
		db.execSQL("CREATE TABLE parts (PART_ID TEXT, PART_SUBISUSE_ID INTEGER, PART_POSITION INTEGER, PART_NAME TEXT, PART_DEMO INTEGER)");
		db.execSQL("CREATE TABLE elements (elemnt_id TEXT PRIMARY KEY, elemnt_id_issue INTEGER, elemnt_id_subissue INTEGER,"
				+ " elemnt_page TEXT, elemnt_type TEXT, elemnt_name TEXT, elemnt_name2 TEXT, elemnt_lead TEXT, elemnt_content TEXT,"
				+ " elemnt_x REAL, elemnt_y REAL, elemnt_width REAL, elemnt_height REAL)");
		db.execSQL("CREATE TABLE gallery (gallery_element_id TEXT, gallery_position INTEGER, gallery_path TEXT)");
		db.execSQL("CREATE TABLE styles (style_booklet_id INTEGER PRIMARY KEY, style_content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores a parsed booklet with its style, sub-issues, pages, elements and gallery pictures,
	 * replacing what an earlier download of it stored.
	 */
	public void saveBooklet(Booklet booklet) {
		SQLiteDatabase db = getWritableDatabase();
		// The transaction makes the whole booklet all-or-nothing. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back every row written here.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// The booklet id must be a numeric string: "7" is stored as 7, while "x7" throws
			// NumberFormatException and so rolls everything back.
			values.put("booklet_id", Integer.parseInt(booklet.getmBookletId()));
			values.put("booklet_issue_id", booklet.getIssueId());
			values.put("booklet_name", booklet.getName());
			values.put("booklet_modified", booklet.getModified());
			values.put("booklet_path", booklet.getChildPath());
			values.put("booklet_portrait", booklet.isOrientationPortrait() ? 1 : 0);
			// A row with the same booklet_id is replaced, so saving again updates the booklet in
			// place.
			db.insertWithOnConflict("booklets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (booklet.getStyle() != null) {
				// saveStyle opens the same database through getWritableDatabase, so the style
				// write is part of this transaction.
				saveStyle(booklet.getStyle(), SQLiteDatabase.CONFLICT_REPLACE);
			}
			for (SubIssue subIssue : booklet.getmSubIssuesList()) {
				// Old pages, elements and gallery rows of this sub-issue are deleted first,
				// because those tables would otherwise gain duplicates. Sub-issues missing from
				// the new list are left as stored.
				removeObjectFromDatabase(subIssue);
				values = new ContentValues();
				values.put("subissue_id", subIssue.getObjectId());
				values.put("subissue_booklet_id", Integer.parseInt(subIssue.getBookletId()));
				values.put("subissue_position", subIssue.getPosition());
				values.put("subissue_name", subIssue.getName());
				// A plain insert is enough because the row with this subissue_id was just deleted.
				db.insert("subissues", null, values);
				for (PageItem page : subIssue.getPagesList()) {
					values = new ContentValues();
					values.put("PART_ID", page.getPageId());
					values.put("PART_SUBISUSE_ID", subIssue.getObjectId());
					values.put("PART_POSITION", page.getPosition());
					values.put("PART_NAME", page.getName());
					values.put("PART_DEMO", page.isDemo() ? 1 : 0);
					db.insert("parts", null, values);
				}
				for (Element element : subIssue.getElementsList()) {
					// Elements are saved after the sub-issue's old elements were removed above, so
					// their primary keys are free again.
					saveElement(db, element);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void saveElement(SQLiteDatabase db, Element element) {
		ContentValues values = new ContentValues();
		values.put("elemnt_id", element.getId());
		values.put("elemnt_id_issue", element.getIssueId());
		values.put("elemnt_id_subissue", element.getSubIssueId());
		values.put("elemnt_page", element.getPageId());
		values.put("elemnt_type", element.getType());
		values.put("elemnt_name", element.getName());
		values.put("elemnt_name2", element.getName2());
		values.put("elemnt_lead", element.getLead());
		values.put("elemnt_content", element.getContent());
		values.put("elemnt_x", element.getX());
		values.put("elemnt_y", element.getY());
		values.put("elemnt_width", element.getWidth());
		values.put("elemnt_height", element.getHeight());
		db.insert("elements", null, values);
		for (int i = 0; i < element.getGallery().size(); i++) {
			values = new ContentValues();
			values.put("gallery_element_id", element.getId());
			// The list index is stored as the position, so getListOfElementsGallery returns the
			// pictures in the order they were saved.
			values.put("gallery_position", i);
			values.put("gallery_path", element.getGallery().get(i));
			db.insert("gallery", null, values);
		}
	}

	/** The stored booklet with this id and its sub-issues and style, or null. */
	public Booklet getBookletById(int bookletId) {
		Booklet booklet = null;
		Cursor c = getReadableDatabase().rawQuery("SELECT booklet_id, booklet_issue_id, booklet_name, booklet_modified, booklet_path,"
				+ " booklet_portrait FROM booklets WHERE booklet_id = ?", new String[] { String.valueOf(bookletId) });
		try {
			if (c.moveToFirst()) {
				// booklet_id is read back as a string, e.g. "7", matching Booklet's string id;
				// booklet_portrait 1 means portrait.
				booklet = new Booklet(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5) == 1);
			}
		} finally {
			c.close();
		}
		if (booklet != null) {
			// The sub-issues come without pages or elements; callers fetch those with getPageList
			// and getElementsForCC.
			booklet.setmSubIssuesList(getPdfsBelongsToBooklet(booklet));
			Style style = new Style();
			// The style is looked up by issue id, the same key saveStyle and
			// removeObjectFromDatabase use.
			style.setBookletId(booklet.getIssueId());
			// selectObjectWithId hands back the probe itself when nothing is stored, so the
			// booklet always gets a non-null Style.
			booklet.setStyle((Style) selectObjectWithId(style));
		}
		return booklet;
	}

	/** The booklet's stored sub-issues in order. */
	public List<SubIssue> getPdfsBelongsToBooklet(Booklet booklet) {
		List<SubIssue> result = new ArrayList<SubIssue>();
		Cursor c = getReadableDatabase().rawQuery("SELECT subissue_id, subissue_position, subissue_name FROM subissues"
				+ " WHERE subissue_booklet_id = ? ORDER BY subissue_position", new String[] { booklet.getmBookletId() });
		try {
			while (c.moveToNext()) {
				result.add(new SubIssue(c.getInt(0), booklet.getmBookletId(), c.getInt(1), c.getString(2)));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** The sub-issue's pages in order. */
	public List<IPageLoaderItem> getPageList(SubIssue subIssue) {
		// An empty condition gives all pages of the sub-issue.
		return getPages(subIssue, "");
	}

	/** The sub-issue's pages that a demo shows. */
	public List<IPageLoaderItem> getDemoPageList(SubIssue subIssue) {
		// The extra clause is a fixed string placed before ORDER BY, and only pages flagged demo
		// remain.
		return getPages(subIssue, " AND PART_DEMO = 1");
	}

	private List<IPageLoaderItem> getPages(SubIssue subIssue, String condition) {
		List<IPageLoaderItem> result = new ArrayList<IPageLoaderItem>();
		Cursor c = getReadableDatabase().rawQuery("SELECT PART_ID, PART_NAME, PART_POSITION, PART_DEMO FROM parts WHERE PART_SUBISUSE_ID = ?"
				+ condition + " ORDER BY PART_POSITION", new String[] { String.valueOf(subIssue.getObjectId()) });
		try {
			while (c.moveToNext()) {
				// PART_DEMO 1 becomes true; the page id and name are read back as stored.
				result.add(new PageItem(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3) == 1));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** The sub-issue's active elements. */
	public List<Element> getElementsForCC(SubIssue subIssue) {
		// Matches elements by their sub-issue id column; the element's page id is not consulted.
		return getElements("elemnt_id_subissue = ?", String.valueOf(subIssue.getObjectId()));
	}

	/** The element with this id, or null. */
	public Element getElement(String id) {
		List<Element> result = getElements("elemnt_id = ?", id);
		// elemnt_id is the primary key, so at most one row matches.
		return result.isEmpty() ? null : result.get(0);
	}

	private List<Element> getElements(String condition, String value) {
		List<Element> result = new ArrayList<Element>();
		Cursor c = getReadableDatabase().rawQuery("SELECT elemnt_id, elemnt_id_issue, elemnt_id_subissue, elemnt_page, elemnt_type, elemnt_name,"
				+ " elemnt_name2, elemnt_lead, elemnt_content, elemnt_x, elemnt_y, elemnt_width, elemnt_height FROM elements WHERE "
				+ condition, new String[] { value });
		try {
			while (c.moveToNext()) {
				Element element = new Element(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4));
				element.setTexts(c.getString(5), c.getString(6), c.getString(7), c.getString(8));
				element.setArea(c.getFloat(9), c.getFloat(10), c.getFloat(11), c.getFloat(12));
				result.add(element);
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * The pictures of a gallery element in order; the path ends with the element's id (e.g.
	 * "subIssueId/elementId").
	 */
	public List<IPageLoaderItem> getListOfElementsGallery(String path) {
		List<IPageLoaderItem> result = new ArrayList<IPageLoaderItem>();
		// The id is whatever follows the last '/': "12/abc" gives "abc". A path without '/' gives
		// lastIndexOf -1 plus 1, which is 0, so the whole path is used.
		String elementId = path.substring(path.lastIndexOf('/') + 1);
		Cursor c = getReadableDatabase().rawQuery("SELECT gallery_path, gallery_position FROM gallery WHERE gallery_element_id = ?"
				+ " ORDER BY gallery_position", new String[] { elementId });
		try {
			while (c.moveToNext()) {
				// Each picture becomes a PageItem whose id is its stored path, with no name and
				// not demo.
				result.add(new PageItem(c.getString(0), null, c.getInt(1), false));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** Stores the style unless its booklet has one already. */
	public void insertIfNotExist(Style style) {
		// CONFLICT_IGNORE leaves an existing row for the same key untouched, whereas saveBooklet
		// passes CONFLICT_REPLACE to overwrite it.
		saveStyle(style, SQLiteDatabase.CONFLICT_IGNORE);
	}

	private void saveStyle(Style style, int conflict) {
		ContentValues values = new ContentValues();
		values.put("style_booklet_id", style.getBookletId());
		values.put("style_content", style.getContentStyle());
		getWritableDatabase().insertWithOnConflict("styles", null, values, conflict);
	}

	/** The stored style of the given style's booklet, or the given style when there is none. */
	public Object selectObjectWithId(Style style) {
		Cursor c = getReadableDatabase().rawQuery("SELECT style_content FROM styles WHERE style_booklet_id = ?",
				new String[] { String.valueOf(style.getBookletId()) });
		try {
			if (c.moveToFirst()) {
				Style stored = new Style();
				stored.setBookletId(style.getBookletId());
				stored.setContentStyle(c.getString(0));
				return stored;
			}
		} finally {
			c.close();
		}
		// With no stored row, the argument itself is returned, not a copy.
		return style;
	}

	/** Removes the booklet's row and its style. */
	public void removeObjectFromDatabase(Booklet booklet) {
		getWritableDatabase().delete("booklets", "booklet_id = ?", new String[] { booklet.getmBookletId() });
		// The style is deleted by issue id, matching how it was saved. The booklet's sub-issues
		// are not deleted here.
		getWritableDatabase().delete("styles", "style_booklet_id = ?", new String[] { String.valueOf(booklet.getIssueId()) });
	}

	/** Removes the sub-issue's row, its pages and its elements. */
	public void removeObjectFromDatabase(SubIssue subIssue) {
		String[] id = new String[] { String.valueOf(subIssue.getObjectId()) };
		// Elements are deleted one by one because gallery rows are keyed by element id, not
		// sub-issue id. They must be read before their rows go.
		for (Element element : getElementsForCC(subIssue)) {
			removeObjectFromDatabase(element);
		}
		getWritableDatabase().delete("parts", "PART_SUBISUSE_ID = ?", id);
		getWritableDatabase().delete("subissues", "subissue_id = ?", id);
	}

	/** Removes the element's row and its gallery pictures. */
	public void removeObjectFromDatabase(Element element) {
		String[] id = new String[] { element.getId() };
		getWritableDatabase().delete("gallery", "gallery_element_id = ?", id);
		getWritableDatabase().delete("elements", "elemnt_id = ?", id);
	}
}
