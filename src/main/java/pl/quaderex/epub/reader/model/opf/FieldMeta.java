/*
 * Plain holder for one meta element: property, value and refines target.
 */
package pl.quaderex.epub.reader.model.opf;

public class FieldMeta {
	
	public String property;
	public String value;
	public String refines;

}
