/*
 * Shows an article as an HTML page in a WebView on the platform Fragment. onCreateView builds one
 * HTML document from the booklet CSS (or a fallback), the element's second name and name as
 * headings, and the body from the arguments, then stores it in mContent and loads it. The web
 * client handles every link itself: article links go to the helper's onArticleToLinkClicked, page
 * links set the reader's current page and go back, and mailto links open an email. changeSize
 * stores a new text zoom and reloads mContent, and destroy drops the helper, content and WebView.
 */
package pl.quaderex.publisher.widget.readerpages;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.talvivan.R;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.ShareContentManager;
import pl.quaderex.publisher.objects.Style;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.ui.style.ReaderActivity;

public class ArticleTextPageFragment extends Fragment {

    /**
     * Host callbacks. onArticleToLinkClicked receives the id taken from the last part of an
     * article link.
     */
    public interface ArticlePageFragmentStateHelper {
        void onTouchedArticle();
        void onLoadFinished();
        void onArticleToLinkClicked(String gallaryId);
    }

    private ArticlePageFragmentStateHelper mArticlePageFragmentStateHelper = null;
    private WebView mWebView;
    private View unlaodedImage;
    private GestureDetector mGestureDetector;
    /**
     * The built document, kept so changeSize can reload it at a new zoom; null after destroy.
     */
    private String mContent;
    private final String fallbackStyle = "h1, h2, h3 {text-align: left; font-weight: bold; line-height: normal;} h1 {font-size: 22px;} h2 {font-size: 20px;} h3 {font-size: 18px;} ";

    /** For the system, which makes the fragment again after a recreation; the arguments stay. */
    public ArticleTextPageFragment() {
    }

    /**
     * Used when the helper is known at creation; a system-recreated fragment gets the helper from
     * its activity in onAttach.
     */
    public ArticleTextPageFragment(ArticlePageFragmentStateHelper articlePageFragmentStateHelper) {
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
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setTextZoom(SettingsManager.getInstance(QuadeRexApp.getContext()).getDefaultFontSizeInWeb());

        Style style = new Style();
        Element element = Dao.getInstance(QuadeRexApp.getContext()).getElement(bundle.getString(""));

        String stylesCSS = "";

        // Without an open booklet, stylesCSS stays empty and is replaced by fallbackStyle below.
        if (GeneralBooklet.getBooket() != null) {
            style.setBookletId(GeneralBooklet.getBooket().getIssueId());
            style = (Style)Dao.getInstance(QuadeRexApp.getContext()).selectObjectWithId(style);
            stylesCSS = style.getContentStyle();
        }

        // Anything under 10 characters is treated as no style and replaced by fallbackStyle.
        if (stylesCSS == null || stylesCSS.length() < 10) {
            stylesCSS = fallbackStyle;
        }

        String content = bundle.getString("content");
        String leadHTML = "";
        String nameHTML = "";

        // Blank or whitespace-only names add no heading. Because leadHTML comes first in the
        // document, the second name's h2 appears above the name's h1.
        if (element.getName2() != null && element.getName2().trim().length() > 0) {
            leadHTML = "	<h2>" + element.getName2() + "</h2> ";
        }

        if (element.getName() != null && element.getName().trim().length() > 0) {
            nameHTML = "	<h1>" + element.getName() + "</h1> ";
        }


        mContent = "<html><head><style type='text/css'> "
                + stylesCSS
                + "</style></head><body>"
                + leadHTML
                + nameHTML
                + content
                + "</body></html>";

        // Loads with empty base and history URLs; every link later tapped in the page goes through
        // shouldOverrideUrlLoading.
        mWebView.loadDataWithBaseURL("", mContent, "text/html", "UTF-8", "");

        webSetting.setPluginState(WebSettings.PluginState.ON);

        webSetting.setJavaScriptEnabled(true);

        Log.v("", "ArticleActivity article added");

        return rootView;
    }

    public void destroy() {

        mArticlePageFragmentStateHelper = null;
        mContent = null;
        if (mWebView != null) {
            mWebView.setOnTouchListener(null);
            mWebView.removeAllViewsInLayout();
            mWebView.destroy();
            mWebView = null;
        }
        mGestureDetector = null;
    }


    public class CustomWebViewClient extends  WebViewClient {
        /**
         * Takes the part after the last "%2C" (an encoded comma) and strips ']', backslashes and
         * slashes. For example, "x%2Cy%2C123]" splits into x, y and 123], giving "123", and a link
         * with no "%2C" keeps the whole cleaned URL. A URL that is just "%2C" splits into an empty
         * array, so null is returned.
         */
        private String getIdFromLink(String url) {
            String gallaryOrIssueId = null;
            if (url != null && url.length() >= 1) {

                String toSplit = url;
                String[] splited = toSplit.split("%2C");

                if (splited != null && splited.length >= 1) {
                    gallaryOrIssueId = splited[splited.length - 1];
                    gallaryOrIssueId = gallaryOrIssueId.replace("]", "");
                    gallaryOrIssueId = gallaryOrIssueId.replace("\\", "");
                    gallaryOrIssueId = gallaryOrIssueId.replace("/", "");
                }
            }
            return gallaryOrIssueId;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                if (url.contains("link_article")) {
                    String gallaryOrIssueId = getIdFromLink(url);
                    if (mArticlePageFragmentStateHelper != null && gallaryOrIssueId != null) {
                        mArticlePageFragmentStateHelper.onArticleToLinkClicked(gallaryOrIssueId);
                    }
                } else if (url.contains("link_page")) {
                    String gallaryOrIssueId = getIdFromLink(url);
                    if (gallaryOrIssueId != null) {
                        // The id is stored as the reader's current page before going back, so the
                        // previous screen can open that page.
                        ReaderActivity.sCurrentPage = gallaryOrIssueId;
                        getActivity().onBackPressed();
                    }
                } else if (url.contains("mailto:")) {
                    // The "mailto:" prefix is stripped and the rest is passed on as the address.
                    ShareContentManager.sendEmail(url.replace("mailto:", ""), getActivity());
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v("", "ArticleActivity article page start");
            unlaodedImage.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The helper is null after destroy, so a load finishing afterwards is not reported.
            if (mArticlePageFragmentStateHelper != null) {
                mArticlePageFragmentStateHelper.onLoadFinished();
            }
            unlaodedImage.setVisibility(View.GONE);
            Log.v("", "ArticleActivity article loaded");
            super.onPageFinished(view, url);
        }
    }

    /**
     * Adds step to the saved text zoom percentage and applies it only within 49 to 371. For
     * example, 60 with step -5 gives 55, which is saved and reloaded, while 50 with step -5 gives
     * 45 and nothing changes; after destroy only the setting is saved.
     */
    public void changeSize(int step) {
        SettingsManager settingsManager = SettingsManager.getInstance(QuadeRexApp.getContext());
        int aktualsize = settingsManager.getDefaultFontSizeInWeb() + step;

        if (aktualsize >= 49 && aktualsize <= 371) {
            settingsManager.setDefaultFontSizeInWeb(aktualsize);
            if (mWebView != null) {
                mWebView.getSettings().setTextZoom(aktualsize);
                mWebView.loadDataWithBaseURL("", mContent, "text/html",  "UTF-8",	"");
            }
        }
    }
}
