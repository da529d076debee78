package pl.quaderex.publisher.dao;

import android.content.Context;

import pl.quaderex.publisher.authorization.AuthorizationResult;

/**
 * The app's local database access, one instance per process.
 */
public class Dao {

	private static Dao sInstance;

	private final Context mContext;

	public static synchronized Dao getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Dao(context);
		}
		return sInstance;
	}

	private Dao(Context context) {
		mContext = context;
	}

	/** The stored user with this local id, or null. */
	public AuthorizationResult getUserWithId(int id) {
		return AuthorizationResult.findById(AuthorizationResult.class, (long) id);
	}
}
