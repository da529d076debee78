/*
 * Checked exception passed to the listener when a book is set before any settings.
 */
package pl.quaderex.epub.renderer.logic.exceptions;

public class SettingsNotInitializedException extends Exception {
    private static final long serialVersionUID = -4504428756337661105L;

}
