package pl.quaderex.publisher.ui.style;

/**
 * The booklet reader's shared state.
 */
public class ReaderActivity {

	/** The id of a page an article's link asked for; the reader moves there when it shows again. */
	public static String sCurrentPage;
}
