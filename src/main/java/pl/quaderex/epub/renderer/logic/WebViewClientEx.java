/*
 * After each page load the WebView client scrolls back to the top-left corner and tells the
 * listener whether the initial page or a content page finished. The URL is percent-decoded as
 * UTF-8 and checked, ignoring case, for the html_initial string resource.
 */
package pl.quaderex.epub.renderer.logic;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

import pl.branerix.epub.R;
import pl.quaderex.epub.renderer.logic.listeners.WebViewClientListener;

public class WebViewClientEx extends WebViewClient {
	
    private Context mContext;
	private WebViewClientListener mLisener;

    public WebViewClientEx(Context context, WebViewClientListener listener) {
    	super();
        mContext = context;
        mLisener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Resets to 0,0 so the newly loaded page does not keep the previous page's scroll offset.
        view.scrollTo(0, 0);

        try {
            String urlDecoded = URLDecoder.decode(url, "UTF-8");
            if (StringUtils.containsIgnoreCase(urlDecoded, mContext.getString(R.string.html_initial))) {
                mLisener.onIntialPageLoaded();
            } else {
                mLisener.onPageLoaded();
            }
        } catch (UnsupportedEncodingException e) {
            // Nothing to do here
        }
    }

}
