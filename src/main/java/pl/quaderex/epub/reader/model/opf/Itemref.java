/*
 * One spine entry: the manifest id it points to and an optional page-spread side.
 */
package pl.quaderex.epub.reader.model.opf;

public class Itemref {
	
	public String idref;
	public PropertiesType properties;
	
	public enum PropertiesType {
		PAGE_SPREAD_LEFT,
		PAGE_SPREAD_RIGHT
	}

}
