/*
 * Turns the booklet JSON into a Booklet tree in one pass: the booklet's fields and its Style come
 * first, then each sub-issue with its pages and elements in array order. parseBookletForCC stores
 * the result through Dao only after a complete parse, so a parse that throws stores nothing.
 */
package pl.quaderex.publisher.source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.objects.Style;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.PageItem;

/**
 * Reads a booklet from the publisher's JSON, wrapped as {"Booklet": {...}}: the booklet's id,
 * issue_id, name, modified, path, orientation and style (its CSS), and its sub_issues, each with
 * id, position, name, pages (id, name, demo) and elements (id, type, page, name, name2, lead,
 * content, x, y, width, height, and a gallery's pictures as server paths).
 */
public class Parser {

	/** Parses the booklet and stores it in the booklet database. */
	public Booklet parseBookletForCC(String input) throws JSONException {
		Booklet booklet = parseBookletForCCNoSave(input);
		Dao.getInstance(QuadeRexApp.getContext()).saveBooklet(booklet);
		return booklet;
	}

	/** Parses the booklet without storing it. */
	public Booklet parseBookletForCCNoSave(String input) throws JSONException {
		// Keys read with get are required: id, issue_id, modified, path, sub_issues, and each
		// sub-issue's id and pages. A missing one throws JSONException. Keys read with opt fall
		// back to an empty string, false or the given default.
		JSONObject json = new JSONObject(input).getJSONObject("Booklet");
		String bookletId = String.valueOf(json.getInt("id"));
		int issueId = json.getInt("issue_id");
		// The last argument is true unless orientation is exactly "landscape", so a missing
		// orientation counts as not landscape.
		Booklet booklet = new Booklet(bookletId, issueId, json.optString("name"), json.getString("modified"),
				json.getString("path"), !"landscape".equals(json.optString("orientation")));
		Style style = new Style();
		// The style is keyed by issue_id, not by the booklet's own id.
		style.setBookletId(issueId);
		style.setContentStyle(json.optString("style"));
		booklet.setStyle(style);
		JSONArray subIssues = json.getJSONArray("sub_issues");
		for (int i = 0; i < subIssues.length(); i++) {
			JSONObject jsonSubIssue = subIssues.getJSONObject(i);
			// A sub-issue without a position takes its index in the array; the third one, for
			// example, gets 2.
			SubIssue subIssue = new SubIssue(jsonSubIssue.getInt("id"), bookletId, jsonSubIssue.optInt("position", i),
					jsonSubIssue.optString("name"));
			JSONArray pages = jsonSubIssue.getJSONArray("pages");
			for (int j = 0; j < pages.length(); j++) {
				JSONObject page = pages.getJSONObject(j);
				// A page's position is always its index in the pages array, whatever the JSON
				// holds; a missing demo flag reads as false.
				subIssue.getPagesList().add(new PageItem(page.getString("id"), page.optString("name"), j, page.optBoolean("demo")));
			}
			JSONArray elements = jsonSubIssue.optJSONArray("elements");
			// Elements are optional: a missing array leaves the list empty instead of throwing.
			for (int j = 0; elements != null && j < elements.length(); j++) {
				subIssue.getElementsList().add(parseElement(elements.getJSONObject(j), issueId, subIssue.getObjectId()));
			}
			booklet.getmSubIssuesList().add(subIssue);
		}
		return booklet;
	}

	private Element parseElement(JSONObject json, int issueId, int subIssueId) throws JSONException {
		Element element = new Element(json.getString("id"), issueId, subIssueId, json.getString("page"), json.getString("type"));
		element.setTexts(json.optString("name"), json.optString("name2"), json.optString("lead"), json.optString("content"));
		element.setArea((float) json.optDouble("x", 0), (float) json.optDouble("y", 0), (float) json.optDouble("width", 0),
				(float) json.optDouble("height", 0));
		JSONArray gallery = json.optJSONArray("gallery");
		for (int i = 0; gallery != null && i < gallery.length(); i++) {
			element.getGallery().add(gallery.getString(i));
		}
		return element;
	}
}
