/*
 * Holds a package document's location, version, metadata, manifest and spine, and picks the
 * navigation kind from the version: 3.0 or higher gives XHTML, anything lower (e.g. 2.0) gives
 * NCX.
 */
package pl.quaderex.epub.reader.model;

import pl.quaderex.epub.reader.model.opf.Manifest;
import pl.quaderex.epub.reader.model.opf.Metadata;
import pl.quaderex.epub.reader.model.opf.Spine;

public class Opf {
	
	public String OPFLocation;
	public double version;
	public Metadata metadata;
	public Manifest manifest;
	public Spine spine;
	
	public NavigationType getNavigationTypeValue() {
		return (version >= 3.0) ? NavigationType.XHTML : NavigationType.NCX;
	}
	
	public enum NavigationType {
		NCX,
		XHTML
	}

}
