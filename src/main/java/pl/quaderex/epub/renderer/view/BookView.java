/*
 * Shows an EPUB one chapter at a time in a WebView. Call setSettings before setBook. setBook loads
 * a placeholder page, and when it finishes the view asks JavaScript for the page width.
 * onPageWidth then either applies saved page counts or starts a PageCounter, which renders each
 * chapter in turn. renderBook reads the current spine item, strips soft hyphens, marks any search
 * hit, injects CSS and loads the result under the chapter's base URL. When JavaScript reports the
 * document ready, the view scrolls to the end, a page or a search hit, then notifies the
 * BookViewListener.
 */
package pl.quaderex.epub.renderer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import pl.branerix.epub.R;
import pl.quaderex.epub.reader.Book;
import pl.quaderex.epub.reader.model.ncx.NavPoint;
import pl.quaderex.epub.reader.model.opf.Itemref;
import pl.quaderex.epub.reader.model.opf.ResourceItem;
import pl.quaderex.epub.reader.model.toc.SimpleNavPoint;
import pl.quaderex.epub.renderer.Settings;
import pl.quaderex.epub.renderer.logic.GestureType;
import pl.quaderex.epub.renderer.logic.HTMLUtils;
import pl.quaderex.epub.renderer.logic.JSCaller;
import pl.quaderex.epub.renderer.logic.JSReceiver;
import pl.quaderex.epub.renderer.logic.Navigation;
import pl.quaderex.epub.renderer.logic.PageCounter;
import pl.quaderex.epub.renderer.logic.WebViewClientEx;
import pl.quaderex.epub.renderer.logic.WebViewGestureListener;
import pl.quaderex.epub.renderer.logic.exceptions.SettingsNotInitializedException;
import pl.quaderex.epub.renderer.logic.listeners.BookViewListener;
import pl.quaderex.epub.renderer.logic.listeners.GestureListener;
import pl.quaderex.epub.renderer.logic.listeners.JSReceiverListener;
import pl.quaderex.epub.renderer.logic.listeners.NavigationListener;
import pl.quaderex.epub.renderer.logic.listeners.PageCounterListener;
import pl.quaderex.epub.renderer.logic.listeners.WebViewClientListener;
import pl.quaderex.epub.renderer.model.SearchNeedle;

public class BookView extends WebView implements NavigationListener, GestureListener,
    WebViewClientListener {
  private final JSReceiverListener mJSReceiverListener = new JSReceiverListener() {
    // Set by an anchor click so that the next document click is swallowed once instead of turning
    // a page.
    private boolean mAnchorClicked = false;

    @Override
    public void onDocumentReady() {
      // Order matters: scroll to the chapter end, then to a pending page, then request the search
      // hit's position, and only then report readiness.
      scrollToEnd();
      scrollToPage();
      scrollToSearchedElement();
      notifyDocumentReady();
    }

    @Override
    public void onDocumentWidth(int width) {
      if (mPageCounter != null) {
        mPageCounter.onDocumentWidth(width);
      }
    }

    @Override
    public void onPageWidth(int width) {
      // The measured width also becomes the CSS column width for later renders.
      mNavigation.setPageWidth(width);
      mSettings.columnWidth = width;
      // Saved page counts skip counting entirely, and the view restarts at chapter 0.
      if (mLoadedPageInfo != null) {
        mNavigation.setChapterIndex(0);
        mNavigation.setChapterPages(mLoadedPageInfo);
        mListener.onLoadingCompleted();
      } else {
        startPageCounting();
      }
    }

    @Override
    public void onSearchElementPositon(int position) {
      // Acts only while a search is pending. Clearing the needle stops later ready events from
      // scrolling again or marking the hit in later renders.
      if (mSearchNeedle != null) {
        mNavigation.setPageFromPosition(position);
        mNavigation.scrollToPage();
        mSearchNeedle = null;
      }
    }

    private void notifyDocumentReady() {
      // While counting runs, each chapter render fires this, so loading-completed is held back
      // until counting is no longer running.
      if (mPageCounter != null && !mPageCounter.isCounting()) {
        mListener.onLoadingCompleted();
      }
      mListener.onEndLoadingChapter();
      // The reply arrives through onResponding, which reports onEndChapterFreeze.
      mJSCaller.checkIfIsUserResponding();
    }

    private void scrollToEnd() {
      if (mNavigation.isScrollToEnd()) {
        mJSCaller.scrollToEnd();
      }
    }

    private void scrollToPage() {
      if (mNavigation.isScrollToPage()) {
        mNavigation.scrollToPage();
      }
    }

    private void scrollToSearchedElement() {
      if (mSearchNeedle != null) {
        // This id matches the one formatted into the marker span in displayHtml.
        mJSCaller.getSearchElementPosition(String.valueOf(mSearchNeedle.id));
      }
    }

    @Override
    public void onDocumentClick(int x, int pageWidth) {
      if (mAnchorClicked) {
        mAnchorClicked = false;
      } else {
        mWebViewGestureListener.invokeJSClick(x, pageWidth);
      }
    }

    @Override
    public void onDocumentFling(int startX, int endX) {
      mWebViewGestureListener.invokeJSFling(startX, endX);
    }

    @Override
    public void onAnchorClick(String href) {
      mAnchorClicked = true;
      setChapterByAnchor(href);
    }

    @Override
    public void onResponding() {
      mListener.onEndChapterFreeze();
    }
  };

  private final Context mContext;
  private final JSCaller mJSCaller;
  private final Navigation mNavigation;
  private final WebViewGestureListener mWebViewGestureListener;
  private SparseIntArray mLoadedPageInfo;

  private Settings mSettings;
  private BookViewListener mListener;
  private Book mBook;
  private PageCounter mPageCounter;
  private SearchNeedle mSearchNeedle;
  /**
   * In JS mode touches go to the WebView itself, so page scripts see them and report clicks and
   * swipes back.
   */
  private GestureType mGestureType = GestureType.JS;
  private GestureDetector mGestureDetector;

  @SuppressLint("SetJavaScriptEnabled")
  public BookView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mContext = context;
    mJSCaller = new JSCaller(this);
    mNavigation = new Navigation(this);

    // JavaScript is needed for the JSCaller and JSReceiver bridge. Caching is off so every chapter
    // load reads freshly built HTML.
    getSettings().setJavaScriptEnabled(true);
    getSettings().setBuiltInZoomControls(false);
    getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    getSettings().setAppCacheEnabled(false);
    // The view is its own GestureListener. Margins are applied later, in setSettings.
    mWebViewGestureListener = new WebViewGestureListener(mContext, this);
    mGestureDetector = new GestureDetector(context, mWebViewGestureListener);
    addJavascriptInterface(new JSReceiver(context, mJSReceiverListener),
        getString(R.string.js_interface));
    setWebViewClient(new WebViewClientEx(mContext, this));

    this.setScrollbarFadingEnabled(false);
    this.setVerticalScrollBarEnabled(false);
    this.setHorizontalScrollBarEnabled(false);
  }

  public boolean isEmptyBook() {
    // The null check comes first because getBookPath dereferences mBook.
    return (mBook == null || TextUtils.isEmpty(getBookPath()));
  }

  @Override
  public void destroy() {
    if (mPageCounter != null) {
      // Stop any running page counter before the WebView is torn down.
      mPageCounter.cancel();
    }
    setWebViewClient(null);
    mGestureDetector = null;
    super.destroy();
  }

  public void search(int chapter, int index, String needle) {
    // renderBook then jumps to the needle's chapter, and displayHtml marks the hit.
    mSearchNeedle = new SearchNeedle(needle, chapter, index);
    renderBook();
  }

  public void setSettings(Settings settings) {
    // Null is ignored. The first object is kept by reference, and later calls copy only six fields
    // into it, so the columnWidth set by onPageWidth survives.
    if (settings != null) {
      if (mWebViewGestureListener != null) {
        mWebViewGestureListener.setMargins(settings.margin);
      }
      if (mSettings == null) {
        mSettings = settings;
      } else {
        mSettings.contrast = settings.contrast;
        mSettings.fontFamily = settings.fontFamily;
        mSettings.fontScale = settings.fontScale;
        mSettings.interline = settings.interline;
        mSettings.margin = settings.margin;
        mSettings.screenMode = settings.screenMode;
      }
    }
  }

  public void updateSettings(Settings settings) {
    // Replaces the whole settings object and rerenders while keeping the current position.
    mSettings = settings;
    renderBook(false);
  }

  public void setGestureType(GestureType gestureType) {
    mGestureType = gestureType;
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    // NONE consumes every event without acting. JS hands events to the WebView. Any other type
    // feeds the native detector and still reports the event as handled.
    boolean result = true;
    if (mGestureType != GestureType.NONE) {
      if (mGestureType == GestureType.JS) {
        result = super.onTouchEvent(event);
      } else {
        mGestureDetector.onTouchEvent(event);
      }
    }
    return result;
  }

  public void setBook(Book book, BookViewListener listener) {
    // Without settings the error goes to the listener argument, and neither the book nor the
    // listener is stored.
    if (mSettings == null) {
      listener.onError(new SettingsNotInitializedException());
    } else {
      mListener = listener;
      mBook = book;
      // Loads the placeholder page. When it finishes, onIntialPageLoaded asks JavaScript for the
      // page width, which starts the real rendering.
      loadData(getString(R.string.html_initial), getString(R.string.html_mime), "UTF-8");
    }
  }

  public void setPageInfo(SparseIntArray pageInfo) {
    // Null or empty input is ignored and the earlier page info is kept.
    if (pageInfo != null && pageInfo.size() != 0) {
      mLoadedPageInfo = pageInfo;
    }
  }

  public void setPageInfo(String pageInfo) {
    // Parses the string that onPageCountCompleted produces. For example, "12,30,8," gives chapter
    // 0 → 12, 1 → 30, 2 → 8, because String.split drops the trailing empty item. A non-numeric
    // entry throws NumberFormatException.
    if (pageInfo != null && pageInfo.length() != 0) {
      SparseIntArray sparsePageInfo = new SparseIntArray();
      if (pageInfo.length() > 0) {
        String[] pageInfoArray = pageInfo.split(String.valueOf(','));
        int count = pageInfoArray.length;
        for (int i = 0; i < count; i++) {
          sparsePageInfo.append(i, Integer.parseInt(pageInfoArray[i]));
        }
      }
      mLoadedPageInfo = sparsePageInfo;
    }
  }

  public void refreshScreenSettings(Settings settings) {
    // The contrast value is inverted before conversion, so 55 becomes 255 − 55 = 200. Mode 1 swaps
    // the two colors passed in mode 0, and any other mode leaves the page unchanged.
    String contrast = HTMLUtils.convertToHex(255 - settings.contrast);
    String black = HTMLUtils.convertToHex(0);

    switch (settings.screenMode) {
      case 0:
        mJSCaller.changeScreenSettings(contrast, black);
        break;
      case 1:
        mJSCaller.changeScreenSettings(black, contrast);
        break;
      default:
        break;
    }
    mJSCaller.checkIfIsUserResponding();
  }

  public String getBookPath() {
    return mBook.getPath();
  }

  public void nextPage() {
    mNavigation.nextPage();
  }

  public void previousPage() {
    mNavigation.previousPage();
  }

  public float getPercent() {
    return mNavigation.getPercent();
  }

  public void setPercent(float percent) {
    // Navigation turns the percentage into a book page, and goToPage renders without resetting
    // navigation.
    goToPage(mNavigation.percentToPage(percent));
  }

  public SparseIntArray getChapterPages() {
    return mNavigation.getChapterPages();
  }

  public void goToPage(int destination) {
    mNavigation.goToPage(destination);
    // Passing false keeps the position that goToPage has just set.
    renderBook(false);
  }

  public void goToChapter(SimpleNavPoint chapter) {
    String file = chapter.href;
    goToChapterByFileName(file);
  }

  public void goToChapter(NavPoint chapter) {
    String file = chapter.content;
    goToChapterByFileName(file);
  }

  public int getChapterPageCount() {
    return mNavigation.getChapterPageCount();
  }

  public int getBookPageCount() {
    return mNavigation.getBookPageCount();
  }

  public JSCaller getJSCaller() {
    return mJSCaller;
  }

  public Object getTableOfContents() {
    return mBook.getTableOfContents();
  }

  private void goToChapterByFileName(String fileName) {
    // Matches the first manifest item whose href is a case-insensitive prefix of the name, so
    // "ch1.xhtml#s2" matches "ch1.xhtml". The chapter index is the number of spine entries before
    // the entry with that item's id. A name with no matching item does nothing.
    for (ResourceItem item : mBook.opf.manifest.items) {
      if (StringUtils.startsWithIgnoreCase(fileName, item.href)) {
        int index = 0;
        for (Itemref chapter : mBook.opf.spine.items) {
          if (chapter.idref.equals(item.id)) {
            break;
          }
          index++;
        }
        mNavigation.goToChapter(index);
        renderBook(false);
        break;
      }
    }
  }

  private void startPageCounting() {
    // Counter callbacks post their view work to the main looper before touching navigation or
    // rendering.
    mPageCounter = new PageCounter(mBook, this, new PageCounterListener() {
      @Override
      public void onPageCount(final SparseIntArray chapterPages) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            // After counting, the view returns to chapter 0 and renders with a reset. Counts
            // {0:12, 1:30} are reported as "12,30,".
            mNavigation.setChapterIndex(0);
            mNavigation.setChapterPages(chapterPages);
            renderBook();

            StringBuilder pageInfo = new StringBuilder();
            for (int i = 0, count = chapterPages.size(); i < count; i++) {
              pageInfo.append(chapterPages.get(i)).append(',');
            }
            mListener.onPageCountCompleted(pageInfo.toString());
          }
        });
      }

      @Override
      public void renderChapter(final int chapter, final int chaptersCount) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            mNavigation.setChapterIndex(chapter);
            renderBook();
          }
        });
        // Progress is reported directly on the calling thread and is not posted.
        mListener.onProgress(chapter, chaptersCount);
      }
    });
    mPageCounter.start();
  }

  private void setChapterByAnchor(String href) {
    for (ResourceItem item : mBook.opf.manifest.items) {
      // The link matches if it contains a manifest href. Only that href is passed on, so any
      // fragment is dropped.
      if (href.contains(item.href)) {
        goToChapterByFileName(item.href);
        break;
      }
    }
  }

  private void renderBook() {
    renderBook(true);
  }

  private void renderBook(boolean resetNavigation) {
    // A pending search always resets navigation and jumps to the needle's chapter, even when
    // resetNavigation is false.
    if (resetNavigation) {
      mNavigation.reset();
    }
    if (mSearchNeedle != null) {
      mNavigation.reset();
      mNavigation.setChapterIndex(mSearchNeedle.chapterIndex);
    }
    try {
      // CSS also depends on the gesture type. Any failure here, such as a chapter index outside
      // the spine, goes to onError. A missing chapter file is skipped silently.
      String css = HTMLUtils.renderCss(mContext, mSettings, mGestureType);
      Itemref chapterRef = mBook.opf.spine.items.get(mNavigation.getChapterIndex());
      File itemFile = mBook.getFileByItemref(chapterRef);
      if (itemFile != null && itemFile.exists()) {
        displayHtml(itemFile, css);
      }
    } catch (Exception e) {
      mListener.onError(e);
    }
  }

  private void displayHtml(File itemFile, String css) throws IOException {
    // Soft hyphens are removed, both as the entity and as the raw character, before searching.
    // Needle offsets therefore refer to the stripped text.
    StringBuffer fileContents =
        new StringBuffer(
            FileUtils.readFileToString(itemFile).replaceAll("&shy;", "")
                .replaceAll(String.valueOf('\u00AD'), ""));

    if (mSearchNeedle != null) {
      // The search is case-insensitive and starts at the needle's offset. The end marker goes
      // after the needle plus the opening span. For example, a hit at 100 with length 5 and a
      // 20-char span puts the span at 100 and the end marker at 125.
      int needlePosition =
          StringUtils.indexOfIgnoreCase(fileContents, mSearchNeedle.needle, mSearchNeedle.position);
      String needleSpan = getString(R.string.html_search_mark, mSearchNeedle.id);
      fileContents.insert(needlePosition, needleSpan);
      fileContents.insert(mSearchNeedle.length() + needlePosition + needleSpan.length(),
          getString(R.string.html_search_mark_end));
    }

    // CSS goes in just before the head marker from resources. If the marker is absent, it goes
    // before the last character.
    int injectionIndex = StringUtils.indexOfIgnoreCase(fileContents, getString(R.string.html_head));
    if (injectionIndex == -1) {
      injectionIndex = fileContents.length() - 1;
    }
    fileContents.insert(injectionIndex, css);
    final String htmlString = fileContents.toString();
    // The item path relative to the contents directory, minus the file name, is appended to the
    // base URL. For example, "/b/OEBPS/text/c1.xhtml" with contents "/b/OEBPS" gives "/text/", so
    // relative links resolve.
    String itemSubDirectory =
        itemFile.getPath().substring(mBook.getContentsDirectory().length());
    itemSubDirectory = itemSubDirectory.substring(0, itemSubDirectory.indexOf(itemFile.getName()));
    final String baseUrl = mBook.getBaseUrl() + itemSubDirectory;

    // The load is posted to the view's thread. History and cache are cleared before each chapter
    // so old pages are not kept.
    post(new Runnable() {

      @Override
      public void run() {
        resetBrowser();
        mListener.onBeginLoadingChapter();
        loadDataWithBaseURL(baseUrl, htmlString, getString(R.string.html_mime), "UTF-8", null);
      }
    });
  }

  private void resetBrowser() {
    clearHistory();
    clearCache(true);
  }

  private String getString(int id) {
    return mContext.getString(id);
  }

  private String getString(int id, Object... formatArgs) {
    return mContext.getString(id, formatArgs);
  }

  // events
  @Override
  public void navRenderBook() {
    // Navigation-triggered renders always reset navigation first.
    renderBook();
  }

  @Override
  public void navPageInfo(int page, int pages) {
    mListener.onPageInfo(page, pages);
  }

  @Override
  public void navScrollToPosition(int position) {
    mJSCaller.scrollToPosition(position);
  }

  @Override
  public int navGetChaptersCount() {
    // The chapter count is the number of spine entries.
    return mBook.opf.spine.items.size();
  }

  @Override
  public void onDoubleTap() {
    // noop
  }

  @Override
  public void onCenterTap() {
    mListener.onCenterTap();
  }

  @Override
  public void onNext() {
    nextPage();
  }

  @Override
  public void onPrevious() {
    previousPage();
  }

  @Override
  public void onPageLoaded() {
    // Loaded pages matter only while a counter exists, and they are forwarded to it.
    if (mPageCounter != null) {
      mPageCounter.onPageLoaded();
    }
  }

  @Override
  public void onIntialPageLoaded() {
    // The placeholder has loaded, so measure the page width. The answer returns through
    // onPageWidth.
    mJSCaller.getPageWidth();
  }

}
