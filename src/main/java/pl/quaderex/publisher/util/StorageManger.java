/*
 * Both methods read the application context's internal files directory on each call, a private
 * location that is removed with the app.
 */
package pl.quaderex.publisher.util;

import java.io.File;

import pl.quaderex.publisher.main.QuadeRexApp;

/**
 * Where the app keeps its files: the application's own files directory.
 */
public class StorageManger {

	/** The storage root. */
	public static File getMainEvironment() {
		return QuadeRexApp.getContext().getFilesDir();
	}

	/** The storage root's path, without a trailing separator. */
	public static String getBasePath() {
		return getMainEvironment().getAbsolutePath();
	}
}
