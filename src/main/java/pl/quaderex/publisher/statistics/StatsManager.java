/*
 * Keeps recorded actions as a JSON array string in private preferences. sendAction appends to it,
 * and sendStatistics posts a snapshot from a background thread, then drops only the snapshot's
 * entries once the server accepts them. LOCK guards every read and write of the array, and
 * SEND_LOCK allows one post at a time.
 */
package pl.quaderex.publisher.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.talvivan.utils.DeviceIdUtil;

/**
 * Usage statistics: sendAction records an action (kept in the app's preferences until sent);
 * sendStatistics sends the recorded actions to the publisher's server and forgets those it took.
 */
public class StatsManager {

	private static final String TAG = StatsManager.class.getSimpleName();
	private static final String STATS_URL = "http://www.publisher.example/Api/statistics";
	private static final String PREFS_NAME = "statistics";
	private static final String KEY_ACTIONS = "actions";
	private static final Object LOCK = new Object();
	/** One sending at a time, so no action is sent twice. */
	private static final Object SEND_LOCK = new Object();

	private static StatsManager sInstance;

	/**
	 * Created lazily on the first call; synchronized so two threads cannot create two instances.
	 */
	public static synchronized StatsManager getInstance() {
		if (sInstance == null) {
			sInstance = new StatsManager();
		}
		return sInstance;
	}

	/** Records one action, e.g. ("deactivate", "app", version) or ("open", "title", id). */
	public void sendAction(String action, String type, String value) {
		synchronized (LOCK) {
			try {
				JSONArray actions = load();
				actions.put(new JSONObject().put("action", action).put("type", type)
						.put("value", value == null ? JSONObject.NULL : value).put("time", System.currentTimeMillis()));
				// commit writes synchronously, so the next load inside LOCK already sees this
				// action. If anything throws, the action is only logged and is not kept.
				prefs().edit().putString(KEY_ACTIONS, actions.toString()).commit();
			} catch (Exception e) {
				Log.e(TAG, "" + e);
			}
		}
	}

	/** Sends the recorded actions in the background; they stay recorded if the server does not take them. */
	public void sendStatistics() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send();
			}
		}, TAG).start();
	}

	private void send() {
		synchronized (SEND_LOCK) {
			sendRecorded();
		}
	}

	private void sendRecorded() {
		try {
			JSONArray actions;
			synchronized (LOCK) {
				// Only the snapshot is taken under LOCK; the network call runs outside it, so
				// recording new actions is not blocked while a post is in progress.
				actions = load();
			}
			if (actions.length() == 0) {
				return;
			}
			JSONObject body = new JSONObject().put("deviceId", DeviceIdUtil.getDeviceId())
					.put("appVersion", QuadeRexApp.getAppVersion()).put("actions", actions);
			HttpURLConnection connection = (HttpURLConnection) new URL(STATS_URL).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			String answer;
			try (InputStream in = connection.getInputStream()) {
				answer = IOUtils.toString(in, "UTF-8");
			}
			// Anything but a 200 answer with error_code 0 keeps the whole queue. An error status
			// also makes getInputStream throw, which ends in the catch below.
			if (connection.getResponseCode() == 200 && new JSONObject(answer).getInt("error_code") == 0) {
				synchronized (LOCK) {
					JSONArray rest = new JSONArray();
					JSONArray now = load();
					// Actions are only ever appended, and SEND_LOCK keeps a second sender from
					// trimming in the meantime, so the first entries of the current queue are
					// exactly those sent. With 5 sent and 2 recorded during the post, for example,
					// indices 5 and 6 stay.
					for (int i = actions.length(); i < now.length(); i++) {
						rest.put(now.get(i));
					}
					prefs().edit().putString(KEY_ACTIONS, rest.toString()).commit();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "statistics not sent: " + e);
		}
	}

	private JSONArray load() throws Exception {
		return new JSONArray(prefs().getString(KEY_ACTIONS, "[]"));
	}

	private SharedPreferences prefs() {
		return QuadeRexApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
