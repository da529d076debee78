package pl.quaderex.publisher.talvivan.download;

/**
 * Downloads of the library's content and the places they are kept.
 */
public class ContentDownloadUtils {

	/** The file types the library serves, by the content types the server gives them. */
	public enum AllowedExtensions {
		EPUB("application/epub+zip", "application/epub"),
		MOBI("application/x-mobipocket-ebook", "application/mobi"),
		PDF("application/pdf"),
		MP3("audio/mpeg");

		private final String[] mTypes;

		AllowedExtensions(String... types) {
			mTypes = types;
		}

		/** The MIME type other apps know for a server content type; other types stay as given. */
		public static String mapType(String type) {
			for (AllowedExtensions extension : values()) {
				for (String known : extension.mTypes) {
					if (known.equalsIgnoreCase(type)) {
						return extension.mTypes[0];
					}
				}
			}
			return type;
		}
	}
}
