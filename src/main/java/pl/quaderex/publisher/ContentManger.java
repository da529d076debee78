package pl.quaderex.publisher;

/**
 * Build-wide content settings: which publisher's flavour this build is (the index of
 * QuadeRexApp's switch of versions).
 */
public class ContentManger {

	/** Application type of this build: 7, the talvivan flavour (versions.TalviVan). */
	private static final int APPLICATION_TYPE = 7;

	public static int applicationType() {
		return APPLICATION_TYPE;
	}

	/** Malemen (type 2) serves its own production content. */
	public static boolean isMalemenProductionContent() {
		return applicationType() == 2;
	}
}
