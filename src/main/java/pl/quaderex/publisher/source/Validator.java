/*
 * Keeps a static session id that cleanSessionId clears, and pulls title ids and media paths out of
 * title paths.
 */
package pl.quaderex.publisher.source;

/**
 * Session and title-path helpers of the publisher's content source.
 */
public class Validator {

	private static String sSessionId;

	/** Forgets the session id, so the next request opens a new session. */
	public static void cleanSessionId() {
		sSessionId = null;
	}

	/** The title id: the last segment of a path such as "titles/123", or null without a path. */
	public static String getTitleIdFromPath(String path) {
		if (path == null) {
			return null;
		}
		String[] segments = path.split("/");
		// Scans from the end and skips empty segments: "titles/123/" gives "123", while "", "/" or
		// "//" give null.
		for (int i = segments.length - 1; i >= 0; i--) {
			if (segments[i].length() > 0) {
				return segments[i];
			}
		}
		return null;
	}

	/** A title's media path: the path without its leading and trailing slashes ("" without a path). */
	public String getPathToMedia(String path) {
		// Strips any run of leading and trailing slashes but keeps inner ones: "/a//b/" gives
		// "a//b".
		return path == null ? "" : path.replaceAll("^/+|/+$", "");
	}
}
