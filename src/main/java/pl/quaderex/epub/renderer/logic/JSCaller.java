/*
 * Sends commands to the page by loading javascript: URLs into one WebView. Most calls post their
 * loadUrl to the main thread, since WebView methods must run there, while getPageWidth and
 * getDocumentWidth call it directly and so need a main-thread caller. Nothing is returned; results
 * come back later when the page's scripts call the Android object's methods, such as setPageWidth
 * and setDocumentWidth. String.format inserts arguments as they are, with no quoting or escaping.
 */
package pl.quaderex.epub.renderer.logic;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class JSCaller {
	
	private final static String JS_GET_POSITION = "javascript:getSearchElementPosition(%s)";
	private final static String JS_SCROLL = "javascript:setHorizontalScrollPosition(%s)";
	/**
	 * Takes the largest of five body and root widths as the scroll target and sets body.scrollLeft
	 * to it after 100 ms; the browser clamps it to the furthest reachable offset, i.e. the last
	 * page.
	 */
	private final static String JS_SCROLL_TO_END = "javascript:(function() { "
			+ "var body = document.body; "
			+ "var html = document.documentElement; "
			+ "var maxWidth = Math.max(body.scrollWidth, body.offsetWidth, html.clientWidth, html.scrollWidth, html.offsetWidth);"
			+ "window.setTimeout(function () { document.body.scrollLeft = maxWidth; }, 100);"
			+ "})()";
	private final static String JS_PAGE_WIDTH = "javascript:(function() { Android.setPageWidth(window.innerWidth); })();";
	/**
	 * Reports the widest of the body and root measurements, so content laid out in overflowing
	 * columns counts toward the chapter width.
	 */
	private final static String JS_CHAPTER_WIDTH = "javascript:(function() { " +
		    "var body = document.body; " +
		    "var html = document.documentElement; " +
		    "var maxWidth = Math.max(body.scrollWidth, body.offsetWidth, html.clientWidth, html.scrollWidth, html.offsetWidth);" +
			"Android.setDocumentWidth(maxWidth); " +
			"})();";
	/**
	 * Both colours are placed inside single-quoted JavaScript string literals.
	 */
	private final static String JS_CHANGE_SCREEN_SETTINGS = "javascript:changeScreenSettings('%s', '%s')";
	private final static String JS_CHECK = "javascript:checkUI()";
	private final WebView mWebView;
	
	public JSCaller(WebView webView) {
		mWebView = webView;
	}
	
	/**
	 * Check if javascript is responding
	 */
	public void checkIfIsUserResponding() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl(String.format(JS_CHECK));
			}
			
		});
	}
	
	/**
	 * Scroll webview to position
	 */
	public void scrollToPosition(final int position) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl(String.format(JS_SCROLL, position));
			}
			
		});
	}
	
	/**
	 * Scroll to last page
	 */
	public void scrollToEnd() {
		// Uses View.post instead of a new main-looper Handler; the task still runs on the UI
		// thread.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl(JS_SCROLL_TO_END);
			}
			
		});
	}
	
	/**
	 * Get window width
	 */
	public void getPageWidth() {
		// Runs loadUrl on the calling thread; the width arrives later through setPageWidth,
		// carrying window.innerWidth.
		mWebView.loadUrl(JS_PAGE_WIDTH);
	}
	
	/**
	 * Get document width
	 */
	public void getDocumentWidth() {
		// PageCounter calls this once a chapter page has loaded; the width arrives later through
		// setDocumentWidth.
		mWebView.loadUrl(JS_CHAPTER_WIDTH);
	}

	/**
	 * Request position of search element
	 */
	public void getSearchElementPosition(final String elementId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl(String.format(JS_GET_POSITION, elementId));
			}
			
		});
	}
	
	/**
	 * Change screen settings
	 */
	public void changeScreenSettings(final String bgcolor, final String fgcolor) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl(String.format(JS_CHANGE_SCREEN_SETTINGS, bgcolor, fgcolor));
			}
			
		});
	}

}
