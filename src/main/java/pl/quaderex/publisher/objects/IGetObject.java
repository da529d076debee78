package pl.quaderex.publisher.objects;

/**
 * An item whose information a dialog shows.
 */
public interface IGetObject {

	/** The item's title. */
	String getObjectTitle();

	/** The item's description. */
	String getObjectDescription();
}
