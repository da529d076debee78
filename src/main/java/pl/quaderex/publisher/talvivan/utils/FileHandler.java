/*
 * Builds a file path by appending fileName to StorageManger.getBasePath() with no separator
 * inserted.
 */
package pl.quaderex.publisher.talvivan.utils;

import android.content.Context;

import pl.quaderex.publisher.util.StorageManger;

public class FileHandler {

	public static String getAppFilePath(Context context, String fileName) {

		String dir = StorageManger.getBasePath();
		return dir + fileName;
	}
}
