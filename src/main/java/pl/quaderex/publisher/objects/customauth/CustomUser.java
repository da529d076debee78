/*
 * Plain holder of a login, a password and a session id, read only through its getters; the class
 * itself has no way to set them.
 */
package pl.quaderex.publisher.objects.customauth;

/**
 * A user of a publisher's own (custom) authentication: login, password and the session id it
 * gave. Stored by SettingsManager.
 */
public class CustomUser {

	private String login;
	private String password;
	private String sessionId;

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getSessionId() {
		return sessionId;
	}
}
