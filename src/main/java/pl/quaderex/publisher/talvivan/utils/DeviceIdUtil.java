/*
 * Returns a stable string for the device: the system's ANDROID_ID when one is set, otherwise a
 * random UUID made on the first call and kept in the private "device" preferences for every later
 * call.
 */
package pl.quaderex.publisher.talvivan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import pl.quaderex.publisher.main.QuadeRexApp;

/**
 * The device's id, sent at login and logout and used as the key of the downloaded books' DRM. It
 * must not change on a device: the system's ANDROID_ID, or else an id made once and kept.
 */
public class DeviceIdUtil {

	private static final String PREFS_NAME = "device";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * synchronized so that two first calls on a device without ANDROID_ID cannot each make and
	 * store a different UUID.
	 */
	public static synchronized String getDeviceId() {
		Context context = QuadeRexApp.getContext();
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}
}
