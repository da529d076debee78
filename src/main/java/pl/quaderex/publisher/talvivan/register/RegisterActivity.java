/*
 * Shows the portal's registration page, or another page passed in, inside a WebView. onCreate
 * picks the URL from the intent extra keyed by URL, falling back to the registration address, then
 * loads it with JavaScript enabled and software rendering. An inner client answers HTTP
 * authentication challenges from the portal's hosts and logs load errors, and onDestroy detaches
 * that client and drops the view reference.
 */
package pl.quaderex.publisher.talvivan.register;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.talvivan.R;
import pl.quaderex.publisher.ContentManger;
import pl.quaderex.publisher.talvivan.base.BaseActivity;
import pl.quaderex.publisher.util.AnalyticsHandler;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Extra key for the page to load; its value is the class's simple name plus "_url".
	 */
	public static final String URL = TAG + "_url";

	public static final String TERM_URL = "http://www.reader-portal.example/Main/term/app:true";
	public static final String REGISTER_URL = "http://www.reader-portal.example/Users/register/app:true/parent_id:168";
	
	private static final String USER_AGENT =  "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";	
	private static final String USER_AGENT_OLD = "Mozilla/5.0 (iPhone; CPU iPhone OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53";

	private static final String REGISTER_AUTH_LOGIN = "REGISTER_AUTH_LOGIN_PLACEHOLDER";
	private static final String REGISTER_AUTH_PASSWORD = "REGISTER_AUTH_PASSWORD_PLACEHOLDER";

	private WebView mRegisterWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_activity_view);

		mRegisterWebView = (WebView)findViewById(R.id.register_webview);
		mRegisterWebView.setWebViewClient(new MyWebViewClient());

		Bundle b = getIntent().getExtras();
		String url = REGISTER_URL;
		if(b != null) {
			// The default also applies when extras exist but lack this key.
			url = b.getString(URL, REGISTER_URL);
		}

		mRegisterWebView.loadUrl(url);
		mRegisterWebView.getSettings().setJavaScriptEnabled(true);
		mRegisterWebView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );

		if( ContentManger.applicationType() == 7 ) {
			AnalyticsHandler.sendAction(this, "registration", "Rejestracja");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRegisterWebView != null) {
			mRegisterWebView.setWebViewClient(null);
			mRegisterWebView = null;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Credentials go only to the two portal hosts; any other host gets the base class's
			// handling, which cancels the request.
			if (isPortalHost(host)) {
				handler.proceed(REGISTER_AUTH_LOGIN, REGISTER_AUTH_PASSWORD);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}

		private boolean isPortalHost(String host) {
			if (host == null) {
				return false;
			}
			// A null host is rejected before the comparison; otherwise the host must equal,
			// ignoring case, the host part parsed from either portal URL.
			return host.equalsIgnoreCase(Uri.parse(REGISTER_URL).getHost())
					|| host.equalsIgnoreCase(Uri.parse(TERM_URL).getHost());
		}

		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			// Only the description is logged, under the tag "WebView"; the default handling then
			// still runs.
			Log.e("WebView", description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
