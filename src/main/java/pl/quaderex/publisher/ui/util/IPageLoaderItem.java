package pl.quaderex.publisher.ui.util;

/**
 * An image the booklet reader loads: a page, or one picture of a gallery element.
 */
public interface IPageLoaderItem {

	/** The page id, or for a gallery picture its path on the server. */
	String getPageLoaderItemId();

	/** The file name the image is stored under. */
	String getStorageNameFile();
}
