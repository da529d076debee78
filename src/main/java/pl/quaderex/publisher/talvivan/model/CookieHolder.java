/*
 * One ORM-backed row holding a cookie value; ContentDownloadUtils reads the value of the first
 * stored row when there is no live session.
 */
package pl.quaderex.publisher.talvivan.model;

import com.orm.SugarRecord;

/**
 * The server's session cookie (CAKEPHP) kept across starts; ServerImpl sends it when the process
 * has no session of its own yet.
 */
public class CookieHolder extends SugarRecord<CookieHolder> {

	private String cookie;

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
