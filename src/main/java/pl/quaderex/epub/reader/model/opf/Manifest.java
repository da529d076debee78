/*
 * Holds the manifest's resource items in a list that starts empty.
 */
package pl.quaderex.epub.reader.model.opf;

import java.util.ArrayList;
import java.util.List;

public class Manifest {
	
	public List<ResourceItem> items = new ArrayList<ResourceItem>();

}
