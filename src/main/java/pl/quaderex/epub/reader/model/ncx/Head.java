/*
 * Plain holder for NCX head values: uid, depth and page counts.
 */
package pl.quaderex.epub.reader.model.ncx;

public class Head {
	
	public String uid;
	public int depth;
	public int pagesCount;
	public int maxPageNumber;

}
