/*
 * A metadata value with its id and attached meta fields, whose list starts empty.
 */
package pl.quaderex.epub.reader.model.opf;

import java.util.ArrayList;
import java.util.List;

public class DCExtendedField {
	
	public String id;
	public String value;
	public List<FieldMeta> metaFields = new ArrayList<FieldMeta>();

}
