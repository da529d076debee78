/*
 * Bridge object whose @JavascriptInterface methods page scripts may call. Each method except
 * getFileContents only forwards its arguments unchanged to the listener. WebView runs these calls
 * on its own background thread, not the main thread, so listener code that touches views has to
 * switch threads itself.
 */
package pl.quaderex.epub.renderer.logic;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import pl.branerix.epub.R;
import pl.quaderex.epub.renderer.logic.listeners.JSReceiverListener;

public class JSReceiver {

    private Context mContext;
    private JSReceiverListener mListener;

    public JSReceiver(Context context, JSReceiverListener listener) {
        mContext = context;
        mListener = listener;
    }

    @JavascriptInterface
    public void isResponding() {
        mListener.onResponding();
    }

    @JavascriptInterface
    public void documentReady() {
        mListener.onDocumentReady();
    }

    /**
     * Called by the script JSCaller.getDocumentWidth loads, with the widest measured width of the
     * document.
     */
    @JavascriptInterface
    public void setDocumentWidth(int width) {
        mListener.onDocumentWidth(width);
    }

    /**
     * Called by the script JSCaller.getPageWidth loads, with window.innerWidth.
     */
    @JavascriptInterface
    public void setPageWidth(int width) {
        mListener.onPageWidth(width);
    }

    @JavascriptInterface
    public void setSearchElementPosition(int x) {
        mListener.onSearchElementPositon(x);
    }

    @JavascriptInterface
    public String getFileContents() {
        // Returns the text of the asset named by the jquery string resource; on an I/O error it
        // prints the stack trace and the script receives null.
        String result = null;

        // try-with-resources closes the asset stream even when reading throws.
        try (InputStream stream = mContext.getAssets().open(mContext.getString(R.string.jquery))) {
            result = IOUtils.toString(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @JavascriptInterface
    public void setOnClick(int x, int width) {
        mListener.onDocumentClick(x, width);
    }

    @JavascriptInterface
    public void setOnFling(int startX, int stopX) {
        mListener.onDocumentFling(startX, stopX);
    }

    @JavascriptInterface
    public void setAnchorClick(String href) {
        mListener.onAnchorClick(href);
    }

}
