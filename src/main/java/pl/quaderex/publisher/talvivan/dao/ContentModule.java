/*
 * Lazily created singleton that wraps a Retrofit service built once from ServerImpl's
 * authenticated adapter. Each method forwards its arguments to the matching service call and
 * returns the raw Response, so parsing the body is left to the caller. Search phrases are
 * URL-encoded before they are sent.
 */
package pl.quaderex.publisher.talvivan.dao;

import android.text.TextUtils;

import java.net.URLEncoder;

import pl.quaderex.publisher.talvivan.dao.server.ServerContentModule;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;

import retrofit.client.Response;

public class ContentModule {

	private static ContentModule mInstance = null;
	private final ServerContentModule.ServerContentModuleRequest mService;

	public static ContentModule getInstance() {
		// Locks on UserModule.class, the same monitor UserModule.getInstance uses, so creation of
		// both singletons is serialised on one lock.
		synchronized (UserModule.class) {
			if (mInstance == null) {
				mInstance = new ContentModule();
			}
		}
		return mInstance;
	}

	private ContentModule() {
		super();
		mService = ServerImpl.getInstance().getAuthRestAdapter().create(ServerContentModule.ServerContentModuleRequest.class);
	}

	public Response getAllitems(final Integer userId, final Integer limit, final Integer offset, final Integer sortType, final String searchPhrase, final Integer categoryId, final String abonament, final String free) {
		// Null or empty phrases are passed through unchanged; any other phrase is URL-encoded
		// first, so "war and peace" is sent as "war+and+peace".
		return mService.getAllitems(userId, limit, offset, sortType, TextUtils.isEmpty(searchPhrase) ? searchPhrase : URLEncoder.encode(searchPhrase), categoryId, abonament, free);
	}

	public Response getMyShelf(final Integer userId, final Integer limit, final Integer offset, final Integer sortType, final String searchPhrase, final Integer categoryId) {
		// Same phrase encoding rule as getAllitems.
		return mService.getMyShelf(userId, limit, offset, sortType, TextUtils.isEmpty(searchPhrase) ? searchPhrase : URLEncoder.encode(searchPhrase), categoryId);
	}

	/**
	 * Request for single item server call
	 * 
	 */
	public Response getIitem(final Integer userId, final Integer id) {
		return mService.getIitem(userId, id);
	}

	/**
	 * Request for all categories server call
	 * 
	 */
	public Response getCategories(final String type) {
		// The first argument is always the literal "yes"; only the type varies between calls.
		return mService.geCategories("yes", type);
	}

	/**
	 * Request for single item rentItem server call
	 * 
	 */
	public Response rentItem(final Integer userId, final Integer id) {
		return mService.rentItem(userId, id);
	}

	/**
	 * Request for single item returnItem server call
	 * 
	 */
	public Response returnItem(final Integer userId, final Integer id) {
		return mService.returnItem(userId, id);
	}

}
