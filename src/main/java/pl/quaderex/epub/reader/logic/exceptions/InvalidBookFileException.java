/*
 * Checked exception type with no members beyond its serialization identifier.
 */
package pl.quaderex.epub.reader.logic.exceptions;

public class InvalidBookFileException extends Exception {
	private static final long serialVersionUID = 5509609183295733674L;
}
