/*
 * Shows one article as an HTML page in a WebView. onCreateView takes the article body from the
 * fragment arguments and gets the element's name and lead, plus the open booklet's CSS, through
 * Dao. It wraps them into one HTML document, keeps it in mContent and loads it. The web client
 * shows a loading view while a page loads and then reports onLoadFinished to the helper, and a
 * gesture detector reports confirmed single taps as onTouchedArticle. changeSize stores a new text
 * zoom and reloads mContent, and destroy releases the WebView and the helper; below API 16 a
 * custom chrome client shows full-screen media over the window with a close button.
 */
package pl.quaderex.publisher.widget.readerpages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import pl.talvivan.R;
import pl.quaderex.publisher.ContentManger;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Style;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;

public class ArticlePageFragment extends Fragment {

    /**
     * Callbacks to the host. onLoadFinished fires after every finished load, including each reload
     * done by changeSize, and onTouchedArticle fires once per confirmed single tap.
     */
    public interface ArticlePageFragmentStateHelper {
        void onLoadFinished();
        void onTouchedArticle();
    }

    private ArticlePageFragmentStateHelper mArticlePageFragmentStateHelper = null;
    private WebView mWebView;
    private View unlaodedImage;
    private GestureDetector mGestureDetector;
    /**
     * The whole HTML document built in onCreateView, kept so changeSize can reload exactly the
     * same page at a new zoom.
     */
    private String mContent;
    /**
     * CSS used when there is no open booklet or its style is null or shorter than 10 characters.
     */
    private final String fallbackStyle = "h1, h2, h3 {text-align: left; font-weight: bold; line-height: normal;} h1 {font-size: 22px;} h2 {font-size: 20px;} h3 {font-size: 18px;} ";

    /** For the system, which makes the fragment again after a recreation; the arguments stay. */
    public ArticlePageFragment() {
    }

    /**
     * A fragment built this way gets its helper directly; one the system recreates through the
     * no-argument constructor gets it in onAttach instead.
     */
    public ArticlePageFragment(ArticlePageFragmentStateHelper articlePageFragmentStateHelper) {
       mArticlePageFragmentStateHelper = articlePageFragmentStateHelper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Made again by the system with no helper: the activity that shows the article is it.
        if (mArticlePageFragmentStateHelper == null && activity instanceof ArticlePageFragmentStateHelper) {
            mArticlePageFragmentStateHelper = (ArticlePageFragmentStateHelper) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v("", "ArticleActivity creating view");
        View rootView = inflater.inflate(
                R.layout.fragemnt_article_view, container, false);
        mWebView = (WebView)rootView.findViewById(R.id.artile_web_view);
        unlaodedImage = rootView.findViewById(R.id.ui_framgent_article);

        Bundle bundle = this.getArguments();
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setEnableSmoothTransition(true);

        mWebView.setWebViewClient(new CustomWebViewClient());
        // setTextZoom takes a percentage, and the saved value is the same one changeSize adjusts,
        // so each new page opens at the size last chosen.
        mWebView.getSettings().setTextZoom(SettingsManager.getInstance(QuadeRexApp.getContext()).getDefaultFontSizeInWeb());

        Style style = new Style();
        Element element = Dao.getInstance(QuadeRexApp.getContext()).getElement(bundle.getString(""));

        String stylesCSS = "";

        // The style row is looked up by the open booklet's issue id; with no booklet, stylesCSS
        // stays empty and the fallback below is used.
        if (GeneralBooklet.getBooket() != null) {
            style.setBookletId(GeneralBooklet.getBooket().getIssueId());
            style = (Style)Dao.getInstance(QuadeRexApp.getContext()).selectObjectWithId(style);
            stylesCSS = style.getContentStyle();
        }

        // Anything under 10 characters is treated as no style. For example, a 9-character string
        // is replaced by fallbackStyle.
        if (stylesCSS == null || stylesCSS.length() < 10) {
            stylesCSS = fallbackStyle;
        }

        String content = bundle.getString("content");

        String leadHTML = "";
        // The lead heading is added only when the app version asks for it; otherwise leadHTML
        // stays empty.
        if (QuadeRexApp.getApkVersion().shouldLoadLead()) {
            leadHTML = "	<h2>" + element.getLead() + "</h2> ";
        }

        // Prepends the element name as an h1, so the page reads name, then lead, then body.
        if (ContentManger.applicationType() == 2) {
            leadHTML = "	<h1>" + element.getName() + "</h1> " + leadHTML;
        }

        mContent = "<!DOCTYPE html><html><head><style type='text/css'> "
                + stylesCSS
                + "</style></head><body>"
                + leadHTML
                + content
                + "</body></html>";

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowContentAccess(true);

        webSetting.setPluginState(WebSettings.PluginState.ON);

        mWebView.setWebChromeClient(getWebChromeClient());
        // A null base URL and no history URL; the load runs asynchronously, and
        // CustomWebViewClient toggles the loading view around it.
        mWebView.loadDataWithBaseURL(null, mContent, "text/html",  "UTF-8",	null);

        webSetting.setJavaScriptEnabled(true);

        // The detector is created lazily on the first touch with the view's context. Returning its
        // result lets the WebView still get any event the detector does not report as handled, so
        // scrolling keeps working.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector == null) {
                    mGestureDetector = new GestureDetector(v.getContext(), new GestureListener());
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });

        Log.v("", "ArticleActivity article added");

        return rootView;
    }

    /**
     * API levels below 16 (JELLY_BEAN) get WebChromeClientPre16 for full-screen media; newer ones
     * get a plain WebChromeClient.
     */
    private WebChromeClient getWebChromeClient() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                ? new WebChromeClientPre16() : new WebChromeClient() {};
    }

    /**
     * Keeps the shown media view, its callback and the black container added to the decor view;
     * mCustomView being non-null means something is on screen.
     */
    private class WebChromeClientPre16 extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCollback;

        private View mContainer;

        public WebChromeClientPre16() {}

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            FrameLayout decor = (FrameLayout) ArticlePageFragment.this.getActivity().getWindow().getDecorView();
            // The top bar is hidden before the check below, so it is hidden even when the request
            // is refused.
            hideArticleTopBar(decor);

            // Only one custom view at a time: a second request is answered at once through its
            // callback and not shown.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {

                LinearLayout container = new LinearLayout(mWebView.getContext());
                container.setBackgroundColor(Color.BLACK);
                // Consuming every touch stops taps from passing through the black overlay to the
                // article underneath.
                container.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                container.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                Button closeButton = new Button(mWebView.getContext());
                closeButton.setText(R.string.cc_close);
                closeButton.setTextColor(Color.WHITE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArticlePageFragment.WebChromeClientPre16.this.onHideCustomView();
                    }
                });
                // The close button goes at index 0 above the media view at index 1, both full
                // width and wrapping their height.
                container.addView(closeButton, 0, parameters);
                container.addView(view, 1, parameters);

                FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT);
                container.setLayoutParams(layoutParameters);

                decor.addView(container);

                mContainer = container;
                mCustomView = view;
                mCustomViewCollback = callback;
            }
        }

        /**
         * Does nothing when no custom view is shown; otherwise it removes the overlay, clears the
         * state and tells the WebView through the saved callback.
         */
        @Override
        public void onHideCustomView() {

            if (mCustomView != null) {
                FrameLayout decor = (FrameLayout) ArticlePageFragment.this.getActivity().getWindow().getDecorView();
                decor.removeView(mContainer);

                mContainer = null;
                mCustomView = null;
                mCustomViewCollback.onCustomViewHidden();
            }
        }
    }

    /**
     * Drops the helper and the content, and destroys the WebView. Afterwards callbacks are skipped
     * and changeSize no longer reloads anything.
     */
    public void destroy() {

        mArticlePageFragmentStateHelper = null;
        mContent = null;
        if (mWebView != null) {
            // The touch listener is removed before the WebView is destroyed, so no further events
            // reach the detector that is cleared below.
            mWebView.setOnTouchListener(null);
            mWebView.removeAllViewsInLayout();
            mWebView.destroy();
            mWebView = null;
        }
        mGestureDetector = null;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mArticlePageFragmentStateHelper != null) {
                mArticlePageFragmentStateHelper.onTouchedArticle();
            }
            return super.onSingleTapConfirmed(e);
        }
    }


    public class CustomWebViewClient extends  WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView itself open any link tapped in the article.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v("", "ArticleActivity article page start");
            // Shown for every load, including reloads from changeSize, and hidden again in
            // onPageFinished.
            unlaodedImage.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The helper is null after destroy, so a load finishing late is not reported.
            if (mArticlePageFragmentStateHelper != null) {
                mArticlePageFragmentStateHelper.onLoadFinished();
            }
            unlaodedImage.setVisibility(View.GONE);
            Log.v("", "ArticleActivity article loaded");
            super.onPageFinished(view, url);
        }

    }

    /**
     * Hides the article top bar in the given decor view now and once more 500 ms later through the
     * decor's message queue; a null decor does nothing.
     */
    public void hideArticleTopBar(final FrameLayout decor) {
        if (decor != null) {
             decor.findViewById(R.id.top_bar_article).setVisibility(View.GONE);
             decor.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     decor.findViewById(R.id.top_bar_article).setVisibility(View.GONE);
                 }
             }, 500);
        }
    }

    /**
     * Adds step to the saved text zoom and applies it only when the result stays within 49 to 371.
     * For example, 100 with step 5 gives 105, which is saved, set on the WebView and reloaded,
     * while 370 with step 5 gives 375 and nothing changes.
     */
    public void changeSize(int step) {
        SettingsManager settingsManager = SettingsManager.getInstance(QuadeRexApp.getContext());
        int aktualsize = settingsManager.getDefaultFontSizeInWeb() + step;

        if (aktualsize >= 49 && aktualsize <= 371) {
            settingsManager.setDefaultFontSizeInWeb(aktualsize);
            // After destroy, mWebView is null, so the new size is only saved and takes effect on
            // the next page created.
            if (mWebView != null) {
                mWebView.getSettings().setTextZoom(aktualsize);
                mWebView.loadDataWithBaseURL("", mContent, "text/html", "UTF-8", "");
            }
        }
    }
}
