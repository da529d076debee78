/*
 * Holds the spine's itemrefs in the order they are added, in a list that starts empty.
 */
package pl.quaderex.epub.reader.model.opf;

import java.util.ArrayList;
import java.util.List;

public class Spine {
	
	public List<Itemref> items = new ArrayList<Itemref>();

}
