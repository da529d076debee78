/*
 * Empty interface with no methods, usable only as a type.
 */
package pl.quaderex.epub.reader.logic.listeners;

public interface ErrorListener {
}
