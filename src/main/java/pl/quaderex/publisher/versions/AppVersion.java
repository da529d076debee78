/*
 * Each getter returns a fixed "not used" value here, so a subclass overrides only what its
 * publisher changes and inherits the rest.
 */
package pl.quaderex.publisher.versions;

/**
 * One publisher's configuration of the app, created by QuadeRexApp for the build's application
 * type. The defaults here are a plain version: no custom authentication, no start title, no
 * reader background colour (-1), no content warning, no custom subscription dialog, no lead.
 */
public class AppVersion {

	/** Address of the publisher's own authentication, or null when it has none. */
	public String getAddressForCustomAuthentication() {
		return null;
	}

	/** Path of the title opened at start, or null. */
	public String getStartValues() {
		return null;
	}

	/** Background colour of the booklet reader, -1 for none. */
	public int getColorForReaderBackground() {
		return -1;
	}

	/**
	 * The title, body, and confirm and cancel labels of the content warning are all null here.
	 */
	public String getWarningTitle() {
		return null;
	}

	public String getWarningText() {
		return null;
	}

	public String getWarningTextConfirm() {
		return null;
	}

	public String getWarningTextCancel() {
		return null;
	}

	/** Layout of the custom subscription dialog, 0 for none. */
	public int getCustomSubscriptionDialog() {
		return 0;
	}

	public boolean shouldLoadLead() {
		return false;
	}
}
