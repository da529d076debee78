/*
 * Checks an app-server JSON body for the not-authorized error_code and, when found, shows the
 * logout dialog through AutoLoginHelper.
 */
package pl.quaderex.publisher.talvivan.login;

import android.app.Activity;

import org.json.JSONObject;

public class ResponseVerifier {

	/** App server response error_code for not authorized */
	private static final int NOT_AUTHORIZED = 401;

	/**
	 * Checks if response code is 401 (not authorized), and if it is show logout dialog.
	 * 
	 * @param jsonResponse
	 *            Json string body.
	 * @param activity
	 *            Activity that should be used when creating dialog.
	 * @return True if code in response is 401, false otherwise.
	 */
	public static boolean verify401(String jsonResponse, Activity activity) {
		try {
			JSONObject object = new JSONObject(jsonResponse);
			int code = object.getInt("error_code");
			if (code == NOT_AUTHORIZED) {
				AutoLoginHelper.showLogoutDialog(activity);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
