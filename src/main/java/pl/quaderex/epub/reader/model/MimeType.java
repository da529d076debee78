/*
 * Accepts mimetype contents only when the string is non-null, non-empty and contains "epub" in any
 * letter case.
 */
package pl.quaderex.epub.reader.model;

import java.util.Locale;

public class MimeType {
	
	/**
	 * Check if MimeType contents is valid
	 */
	public static boolean isValid(String contents) {
		if (contents != null && contents.length() > 0) {
			String lower = contents.toLowerCase(Locale.ENGLISH);
			
			if (lower.contains("epub")) {
				return true;
			}
		}
		
		return false;
	}

}
