/*
 * Reader display settings with their defaults; columnWidth has none and starts at zero.
 */
package pl.quaderex.epub.renderer;

public class Settings {
	
	public int columnWidth;
	
	// view
	public String fontFamily = null;
	public int fontScale = 50;
	public int interline = 30;
	public int contrast = 0;
	public int screenMode = 0;
	public int margin = 33;
	public int columnCount = 2;

}
