/*
 * Checked exception type with no members beyond its serialization identifier.
 */
package pl.quaderex.epub.reader.logic.exceptions;

public class OpfPathException extends Exception {
	private static final long serialVersionUID = -2480976708682315987L;
}
