/*
 * Holds one static instance slot; releaseInstance sets it to null, dropping whatever it held.
 */
package pl.quaderex.publisher.source;

/**
 * State kept for the logged-in user. QuadeRexApp releases it on every login and logout so it is
 * built again for the next user.
 */
public class StatusSaver {

	private static StatusSaver sInstance;

	public static void releaseInstance() {
		sInstance = null;
	}
}
