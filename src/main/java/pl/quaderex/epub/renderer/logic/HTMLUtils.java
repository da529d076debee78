/*
 * Builds the CSS injected into pages by filling string-resource templates from Settings, and turns
 * grey levels into six-digit hex colours.
 */
package pl.quaderex.epub.renderer.logic;

import android.content.Context;
import android.graphics.Color;

import pl.branerix.epub.R;
import pl.quaderex.epub.renderer.Settings;

public class HTMLUtils {
	
	/**
	 * Generate CSS out of Settings object
	 */
	public static String renderCss(Context context, Settings settings, GestureType gestureType) {
		String colors = "";
		// Contrast is subtracted from 255, so contrast 0 gives #FFFFFF and 255 gives #000000; mode
		// 0 passes it first and black second, mode 1 swaps them, and any other mode leaves colors
		// empty.
		String hexContrast = HTMLUtils.convertToHex(255 - settings.contrast);
		String hexBlack = HTMLUtils.convertToHex(0);

		switch (settings.screenMode) {
		case 0:
			colors = context.getString(R.string.css_theme, hexContrast, hexBlack);
			break;
		case 1:
			colors = context.getString(R.string.css_theme, hexBlack, hexContrast);
			break;
		default:
			break;
		}

		// Font scale is offset by 50 (default 50 gives 100) and interline divided by 100 (default
		// 30 gives 0.3); the last argument is true unless gestures are handled in JS.
		String css = context.getString(R.string.css_injection, 
				settings.columnCount, 
				0, 
				settings.columnWidth, 
				50 + settings.fontScale, 
				settings.interline / 100.0, 
				settings.fontFamily, 
				colors,
				(gestureType != GestureType.JS));

		return css;
	}
	
	/**
	 * Convert grey level to hex colour
	 */
	public static String convertToHex(int color) {
		return colorToHex(Color.rgb(color, color, color));
	}
	
	private static String colorToHex(int color) {
		// Masking drops the alpha byte, so grey 255 becomes #FFFFFF and grey 0 becomes #000000.
		return String.format("#%06X", 0xFFFFFF & color);
	}

}
