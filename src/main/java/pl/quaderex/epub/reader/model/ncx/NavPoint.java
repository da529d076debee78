/*
 * One NCX navigation entry with id, label, content target and play order, keeping its child
 * entries in a list that starts empty.
 */
package pl.quaderex.epub.reader.model.ncx;

import android.R;

import java.util.ArrayList;
import java.util.List;

public class NavPoint {
	
	public String id;
	public String label;
	public String content;
	public String playOrder;
	
	public List<NavPoint> navPoints = new ArrayList<NavPoint>();
	
	public R.bool IsActive;
	
	public boolean hasChildren() {
		return (navPoints != null && navPoints.size() > 0);
	}

}
