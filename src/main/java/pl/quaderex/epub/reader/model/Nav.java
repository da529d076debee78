/*
 * Holds a navigation document's location with its table-of-contents and page-list entries;
 * hasPageList is false for a null or empty page list.
 */
package pl.quaderex.epub.reader.model;

import java.util.List;

import pl.quaderex.epub.reader.model.toc.SimpleNavPoint;

public class Nav {
	
	public String XHtmlLocation;
	public List<SimpleNavPoint> navMap;
	public List<SimpleNavPoint> pageList;
	
	public boolean hasPageList() {
		return (pageList != null && pageList.size() > 0);
	}

}
