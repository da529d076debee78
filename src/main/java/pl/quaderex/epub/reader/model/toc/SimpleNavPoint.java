/*
 * A table-of-contents entry with href, name, active flag and children; hasChildren expects the
 * child list to be non-null.
 */
package pl.quaderex.epub.reader.model.toc;

import java.util.ArrayList;
import java.util.List;

public class SimpleNavPoint {

	public String href, name;
	public boolean isActive;

	public List<SimpleNavPoint> navPoints = new ArrayList<SimpleNavPoint>();

	public boolean hasChildren() {
		return navPoints.size() > 0;
	}

}
