/*
 * Builds the Retrofit adapters that server calls go through, and keeps the session cookie that
 * ties them to one login. One shared instance owns two OkHttp clients, a cookie manager and a
 * persisted CookieHolder row. An adapter gets the plain client, or the proxy client with proxy
 * credentials when the user module passed in has a current user with an enabled proxy.
 * CustomCookieManager captures and saves the session id from responses, and an interceptor replays
 * the saved id until one has been captured in this process.
 */
package pl.quaderex.publisher.talvivan.dao.server;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpRequest;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.BasicHttpRequest;

import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.dao.gson.ItemTypeAdapterFactory;
import pl.quaderex.publisher.talvivan.model.CookieHolder;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.model.UserProxy;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ServerImpl {

  public static final String CREDENTIALS = "<username>:<password>";
  /**
   * Base endpoint; the paths in the request interfaces are appended to it.
   */
  private static final String SERWER_URL = "http://www.publisher.example/Api";

  private static final String COOKIE_SESSION_KEY = "CAKEPHP";

  /**
   * Read by getProxy and getAuthenticator; it is non-null only while a getAuthRestAdapterWithProxy
   * call is building its adapter.
   */
  private UserModule mModule;

  private ServerUserModule mUserModule;


  private final String SET_COOKIE_KEY = "Set-Cookie";
  /**
   * Session id captured from the last response that carried the session cookie; while it is null,
   * the interceptor falls back to the stored row.
   */
  private String mCookieSessionId;

  private final CookieHolder mCookieStorage = new CookieHolder();

  OkHttpClient client = new OkHttpClient();
  /**
   * Shared and reconfigured on every proxied build, so adapters built earlier also see the latest
   * user's proxy and credentials.
   */
  OkHttpClient proxyClient = new OkHttpClient();
  CustomCookieManager manager = new CustomCookieManager();
  final BasicScheme basicScheme = new BasicScheme();

  private static ServerImpl mInstance;

  public static ServerImpl getInstance() {
    synchronized (ServerImpl.class) {
      if (mInstance == null) {
        mInstance = new ServerImpl();
      }
    }

    return mInstance;
  }

  private ServerImpl() {
    mInstance = this;
    initModules();
  }

  public void initModules() {
    mUserModule = new ServerUserModule();
  }

  public ServerUserModule getUserModule() {
    return mUserModule;
  }


  private Gson createGson() {
    return new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();
  }
  
  /**
   * Sets mModule only for the build so getCurrentClient can pick the user's proxy, then clears it
   * so later builds without a module use the plain client.
   */
  public RestAdapter getAuthRestAdapterWithProxy(UserModule um){
  	mModule = um;
  	  RestAdapter adapter = getAuthRestAdapter();
  	  
  	  mModule = null;
  	  return adapter;
  }
  
  /**
   * Same as the one-argument form but against the given endpoint; unlike getAuthRestAdapter, it
   * does not itself set timeouts or a cookie handler on the plain client.
   */
  public RestAdapter getAuthRestAdapterWithProxy(UserModule um,String url){
    	mModule = um;
    	
    	  RestAdapter adapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
    	          .setClient(new OkClient(getCurrentClient())).setEndpoint(url)
    	          .setConverter(new GsonConverter(createGson())).setRequestInterceptor(getHeaders())
    	          .build();
    	  
    	  mModule = null;
    	  return adapter;
  }
  public OkHttpClient getClient(){
	  return client;
  }

  public RestAdapter getAuthRestAdapter() {
	  OkHttpClient clientCurrent = getCurrentClient();
      // Applied to whichever client is returned, so the plain client also gets the cookie manager
      // and 30-second timeouts; because the client is shared, these settings stay for all later
      // adapters.
      clientCurrent.setCookieHandler(manager);
      clientCurrent.setConnectTimeout(30, TimeUnit.SECONDS);
      clientCurrent.setReadTimeout(30, TimeUnit.SECONDS);

      RestAdapter adapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
          .setClient(new OkClient(clientCurrent)).setEndpoint(SERWER_URL)
          .setConverter(new GsonConverter(createGson())).setRequestInterceptor(getHeaders())
          .build();

      return adapter;
  }
  /** The proxy client, set up for the current user's proxy, when the user has one; else the plain client. */
  private OkHttpClient getCurrentClient() {
      if (getProxy() == null) {
    	  return client;
      }
      proxyClient.setProxy(getProxy());
      proxyClient.setAuthenticator(getAuthenticator());
      proxyClient.setCookieHandler(manager);
      return proxyClient;
  }

  private Authenticator getAuthenticator(){
	 // Reached only after getProxy returned non-null, which already shows that mModule, the
	 // current user and the proxy are non-null.
	 final  UserProxy proxy = mModule.getCurrentUser().getProxy();
	 final Credentials credentials  = new UsernamePasswordCredentials(proxy.getUser(),proxy.getPassword());
	  // Also installs a process-wide default java.net authenticator, which answers proxy requests
	  // only.
	  java.net.Authenticator.setDefault(new ProxyPasswordAuthenticator(proxy.getUser(), proxy.getPassword()));
	  return new Authenticator() {

		  @Override
		  public Request authenticateProxy(Proxy prox, Response response)
		      throws IOException {
		    try {
		      HttpRequest request = new BasicHttpRequest(response.request()
		          .method(), response.request()
		          .uri()
		          .toString());
		      // Builds a Basic header from the proxy user and password, then retries the
		      // challenged request with that header under four header names.
		      String authHeader = basicScheme.authenticate(credentials, request)
		          .getValue();
		      return response.request()
		          .newBuilder()
		          .addHeader("WWW-Authenticate", authHeader)
		          .addHeader("Authorization", authHeader)
		          .addHeader("Proxy-Authenticate", authHeader)
		          .addHeader("Proxy-Authorization", authHeader)
		          .build();
		    } catch (Exception e) {
		      throw new AssertionError(e);
		    }

		  }

		  @Override
		  public Request authenticate(Proxy prox, Response response)
		      throws IOException {

		    // Returning null leaves origin-server 401 challenges unanswered, so such responses
		    // reach the caller unchanged.
		    return null;
		  }

		};
  }
  
  private Proxy getProxy(){
	  Proxy proxy = null;
	  Log.e("Proxy", "Module is null:" + (mModule == null));
	  
	  if(mModule != null){
		  Log.e("Proxy", "Current User is null:" + (mModule.getCurrentUser() == null));
	  }
      if(mModule != null && mModule.getCurrentUser() != null){
          UserProxy userProxy = mModule.getCurrentUser().getProxy();
          if(userProxy != null && userProxy.getEnabled()){
              SocketAddress address = InetSocketAddress.createUnresolved(userProxy.getHost(), userProxy.getPort());
              proxy = new Proxy(Proxy.Type.HTTP, address);
          }
      }
      return proxy;
  }
  
  /**
   * Applies the same rule as getProxy to the given user: it returns an HTTP proxy only when that
   * user's proxy exists and is enabled, and null otherwise.
   */
  public static Proxy getProxyForUser(UserData user){
	  Proxy proxy = null;
	  
      if(user != null && user.getProxy() != null){
          UserProxy userProxy = user.getProxy();
          if(userProxy != null && userProxy.getEnabled()){
              SocketAddress address = InetSocketAddress.createUnresolved(userProxy.getHost(), userProxy.getPort());
              proxy = new Proxy(Proxy.Type.HTTP, address);
          }
      }
      return proxy;
  }

  private RequestInterceptor getHeaders() {

    return new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade request) {
        Log.e("COOKIE", "session present: " + (mCookieSessionId != null));
        // Only while no session has been captured in this process: the first saved CookieHolder
        // row is sent as the session cookie, so a session stored by an earlier run is reused.
        if (mCookieSessionId == null) {
          List<CookieHolder> storages = CookieHolder.listAll(CookieHolder.class);

          if (storages != null && storages.size() > 0) {
            request.addHeader("Cookie", COOKIE_SESSION_KEY + "=" + storages.get(0).getCookie());
          }
        }
      }
    };

  }

  public String getCookie() {
    return mCookieSessionId;
  }

  public class CustomCookieManager extends CookieManager {
    public  CustomCookieManager(){
      super();

      super.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }
    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
      // The base manager stores all cookies first; the scan below only adds the capture of the
      // session id.
      super.put(uri, responseHeaders);

      if (responseHeaders != null && responseHeaders.get(SET_COOKIE_KEY) != null) {
        for (String possibleSessionCookieValues : responseHeaders.get(SET_COOKIE_KEY)) {
          if (possibleSessionCookieValues != null) {
            // A header such as "CAKEPHP=abc; path=/" splits into "CAKEPHP=abc" and " path=/"; only
            // the first starts with the key, and its part after '=' gives "abc".
            for (String possibleSessionCookie : possibleSessionCookieValues.split(";")) {
              if (possibleSessionCookie.startsWith(COOKIE_SESSION_KEY) && possibleSessionCookie.contains("=")) {
                mCookieSessionId = possibleSessionCookie.split("=")[1].trim();
                // Clears every stored row so that exactly one session row remains after the save
                // below.
                CookieHolder.deleteAll(CookieHolder.class);

                mCookieStorage.setId(null); // its row is gone: save inserts it again
                mCookieStorage.setCookie(mCookieSessionId);
                mCookieStorage.save();

                return;
              }
            }
          }
        }
      }
    }
  }
  /**
   * Supplies the proxy user and password only for proxy challenges; any other requestor type gets
   * null.
   */
  private static class ProxyPasswordAuthenticator extends java.net.Authenticator {
	    private final String mUser;
	    private final String mPass;

	    public ProxyPasswordAuthenticator(String user, String password){
	      mUser = user;
	      mPass = password;
	    }

	    @Override
	    public PasswordAuthentication getPasswordAuthentication() {
	      if (getRequestorType() != RequestorType.PROXY) {
	        return null;
	      }
	      return new PasswordAuthentication(mUser, mPass.toCharArray());
	    }
	  }
  /**
   * Reads the body line by line and joins the lines with no separator, so "a\nb" comes back as
   * "ab"; on a read error it returns the text read so far, or an empty string if the body could
   * not be opened.
   */
  public static String GetResponseBody(retrofit.client.Response r){
	    BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
			try {
				reader = new BufferedReader(new InputStreamReader( r.getBody().in()));

				String line;

				try {
				    while ((line = reader.readLine()) != null) {
				        sb.append(line);
				    }
				} catch (IOException e) {
				    e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(reader);
			}
		
		return sb.toString();
  }

}
