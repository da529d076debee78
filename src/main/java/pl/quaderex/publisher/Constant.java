package pl.quaderex.publisher;

/**
 * Addresses of the publisher's booklet server.
 */
public class Constant {

	/** The server's content: page images (page/<id>) and element files. */
	public static final String MAIN_SHORT = "http://publisher.example/content/";

	/** The server's API, where Malemen's production content is served. */
	public static final String MAIN = "http://publisher.example/api/";
}
