/*
 * Holds a proxy's host, port, credentials and on/off flag as a Sugar ORM record; the fields are
 * only read here, and the @Expose marks make them the fields Gson maps.
 */
package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.orm.SugarRecord;

/**
 * The HTTP proxy an account's company requires (the login answer's "Proxy"), stored with the user.
 * ServerImpl goes through it when it is enabled.
 */
public class UserProxy extends SugarRecord<UserProxy> {

	@Expose
	private String host;
	@Expose
	private int port;
	@Expose
	private String user;
	@Expose
	private String password;
	@Expose
	private boolean enabled;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public boolean getEnabled() {
		return enabled;
	}
}
