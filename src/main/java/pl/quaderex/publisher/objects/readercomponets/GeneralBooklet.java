/*
 * Keeps the reader's booklet in static fields shared by the whole process; setBooklet replaces it
 * and getBooket reads it, which gives null until something is set.
 */
package pl.quaderex.publisher.objects.readercomponets;

import pl.quaderex.publisher.objects.Booklet;

/**
 * The booklet the reader shows.
 */
public class GeneralBooklet {

	private static Booklet sBooklet;
	private static boolean sIsDemo;

	public static void setBooklet(Booklet booklet) {
		sBooklet = booklet;
	}

	public static Booklet getBooket() {
		return sBooklet;
	}

	public static boolean getIsDemo() {
		return sIsDemo;
	}
}
