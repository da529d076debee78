/*
 * Gesture handling modes; renderCss only checks whether the mode is JS.
 */
package pl.quaderex.epub.renderer.logic;

public enum GestureType {
	NATIVE,
	JS,
	NONE
}
