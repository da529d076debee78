/*
 * Holds an NCX document's location, author, title, head values, nested navMap entries and a flat
 * page list; hasPageList is false when that list is null or empty.
 */
package pl.quaderex.epub.reader.model;

import java.util.List;

import pl.quaderex.epub.reader.model.ncx.Head;
import pl.quaderex.epub.reader.model.ncx.NavPoint;
import pl.quaderex.epub.reader.model.toc.SimpleNavPoint;

public class Ncx {
	
	public String NCXLocation;
	public String docAuthor;
	public String docTitle;
	public Head head;
	public List<NavPoint> navMap;
	public List<SimpleNavPoint> pageList;
	
	public boolean hasPageList() {
		return (pageList != null && pageList.size() > 0);
	}

}
