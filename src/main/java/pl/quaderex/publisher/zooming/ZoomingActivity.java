/*
 * Builds the page list once in onCreate, shows it through a PageListAdapter, and fetches images
 * through a PageLoader that calls back setBitmapForPack and onDownloadItem. Articles and images
 * open as fragments in the article frame over the pager. A tapped element goes into the platform
 * fragment manager and a linked article into the support one; back pops them in reverse order
 * before hiding the frame. mPageIds and mPagerIndex, filled in step, map a page id or a page's
 * place in the booklet to a pager position for links and the table of contents.
 */
package pl.quaderex.publisher.zooming;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.dialogs.DialogHelper;
import pl.quaderex.publisher.dialogs.DialogTableOfContent;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.objects.readercomponets.PageItem;
import pl.quaderex.publisher.talvivan.download.booklet.BookletUtils;
import pl.quaderex.publisher.ui.style.ReaderActivity;
import pl.quaderex.publisher.ui.util.IPageLoaderItem;
import pl.quaderex.publisher.ui.util.ImageFramgment;
import pl.quaderex.publisher.ui.util.ImageReloader;
import pl.quaderex.publisher.ui.util.PageLoader;
import pl.quaderex.publisher.widget.readerpages.ArticlePageFragment;
import pl.quaderex.publisher.widget.readerpages.ArticleTextPageFragment;
import pl.quaderex.publisher.widget.readerpages.ArticleTopBarView;
import pl.quaderex.publisher.widget.topbar.TopBarButton;
import pl.quaderex.publisher.widget.topbar.UtilsTopBar;
import pl.quaderex.publisher.zooming.pages.IMultiPage;
import pl.quaderex.publisher.zooming.pages.IPage;
import pl.quaderex.publisher.zooming.pages.vertcial.VerticalPager;

/**
 * The booklet reader. "transported_id" holds the booklet's path; GeneralBooklet the booklet and
 * CCHolder the item. A booklet of one sub-issue shows its pages side by side; one of several shows
 * its sub-issues side by side, each with its pages one below another. Tapping an element opens its
 * article or its (first gallery) image over the pages.
 */
public class ZoomingActivity extends FragmentActivity implements IMultiPage, PageLoader.PageLoaderNotifier,
		DialogTableOfContent.OnTableOfContentDialogClicked, ArticleTextPageFragment.ArticlePageFragmentStateHelper,
		ArticlePageFragment.ArticlePageFragmentStateHelper, ArticleTopBarView.OnArticleTopBarClicked,
		ImageFramgment.ImageFramgmentHelper {

	private ViewPager mPager;
	/**
	 * One IPage per pager position: a page each when there is one sub-issue, or a sub-issue each
	 * otherwise.
	 */
	private final List<IPage> mPages = new ArrayList<IPage>();
	/**
	 * Page ids in booklet order across all sub-issues; an index here is the same index in
	 * mPagerIndex.
	 */
	private final List<String> mPageIds = new ArrayList<String>();
	/** For each page of the booklet, the place in the pager that shows it. */
	private final List<Integer> mPagerIndex = new ArrayList<Integer>();
	private PageLoader mPageLoader;
	private ArticleTopBarView mArticleTopBar;
	private View mArticleFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("transported_id");
		Booklet booklet = GeneralBooklet.getBooket();
		// Reuses the booklet held by GeneralBooklet when it is the one asked for, and loads it
		// from the database otherwise, so the rest of onCreate always reads the right booklet from
		// GeneralBooklet.
		if (booklet == null || !booklet.getChildPath().equals(path)) {
			GeneralBooklet.setBooklet(BookletUtils.getDbBooklet(path));
		}
		setContentView(R.layout.activity_zooming);
		mArticleFrame = findViewById(R.id.fl_zooming_article);
		mArticleTopBar = (ArticleTopBarView) findViewById(R.id.top_bar_article);
		mArticleTopBar.setOnArticleTopBarClicked(this);
		TopBarButton table = (TopBarButton) findViewById(R.id.btn_zooming_table_of_content);
		table.setIcon(this, UtilsTopBar.MENU_TABLE_OF_CONTENT, false);
		table.setOnTopBarButtonClicked(new TopBarButton.OnTopBarButtonClicked() {
			@Override
			public void onButtonCliced(int id) {
				DialogHelper.showTableOfContent(ZoomingActivity.this, ZoomingActivity.this, mPager.getCurrentItem());
			}
		});

		mPageLoader = new PageLoader(this);
		List<SubIssue> subIssues = GeneralBooklet.getBooket().getmSubIssuesList();
		for (int i = 0; i < subIssues.size(); i++) {
			List<IPageLoaderItem> pages = getPageList(subIssues.get(i));
			for (IPageLoaderItem page : pages) {
				mPageIds.add(page.getPageLoaderItemId());
				// With one sub-issue, the pager position equals the page's own place; with
				// several, it is the sub-issue's place. Sub-issues of 3 and 2 pages give
				// 0,0,0,1,1.
				mPagerIndex.add(subIssues.size() == 1 ? mPages.size() : i);
				if (subIssues.size() == 1) {
					// Added after the index line, so mPages.size() there was this page's position;
					// each pager holds one row.
					mPages.add(new VerticalPager(this, 1, mPages.size()));
				}
			}
			if (subIssues.size() > 1) {
				// One vertical pager per sub-issue, with a row for each of its pages; it is added
				// even for a sub-issue without pages, so positions stay equal to i.
				mPages.add(new VerticalPager(this, pages.size(), i));
			}
		}
		mPager = (ViewPager) findViewById(R.id.vp_zooming_pages);
		mPager.setAdapter(new PageListAdapter(this, mPages));
	}

	private List<IPageLoaderItem> getPageList(SubIssue subIssue) {
		Dao dao = Dao.getInstance(QuadeRexApp.getContext());
		return GeneralBooklet.getIsDemo() ? dao.getDemoPageList(subIssue) : dao.getPageList(subIssue);
	}

	/** As the app's other screens (BaseActivity) do. */
	@Override
	protected void onResume() {
		super.onResume();
		QuadeRexApp.reportResume();
		QuadeRexApp.prepareOrSendStats();
	}

	@Override
	protected void onDestroy() {
		// The loader is stopped before the pages it feeds are destroyed.
		mPageLoader.destroy();
		for (IPage page : mPages) {
			page.destroy();
		}
		mArticleTopBar.destroy();
		super.onDestroy();
	}

	/** Moves to the page an article's link chose. */
	private void showLinkedPage() {
		// Gives -1 when no page was asked for or the id is not in this booklet, and the pager then
		// stays where it is.
		int page = mPageIds.indexOf(ReaderActivity.sCurrentPage);
		// Cleared so that a later back press cannot move to the same page again.
		ReaderActivity.sCurrentPage = null;
		if (page >= 0) {
			mPager.setCurrentItem(mPagerIndex.get(page), false);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager articles = getFragmentManager();
		// Linked articles sit above tapped elements, so the support stack is popped first.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		} else if (articles.getBackStackEntryCount() > 0) {
			articles.popBackStackImmediate();
		} else {
			// Returns so that the views are not touched after the activity begins finishing.
			super.onBackPressed();
			return;
		}
		// Only when both stacks are empty is the frame hidden and the reader moved to a page a
		// link chose.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 && articles.getBackStackEntryCount() == 0) {
			mArticleFrame.setVisibility(View.GONE);
			mArticleTopBar.setVisibility(View.GONE);
			showLinkedPage();
		}
	}

	// the pages

	@Override
	public void getBitmapForPage(IBitmapPack tempPack) {
		mPageLoader.loadBitmapForPack(tempPack);
	}

	@Override
	public void setBitmapForPack(IBitmapPack pack) {
		// The pack's page is a pager position; packs past the last page are dropped.
		if (pack.getPage() < mPages.size()) {
			mPages.get(pack.getPage()).setImageByPack(pack);
		}
	}

	@Override
	public void onDownloadItem(int type, int nr, int raw) {
		// Every page gets the notice, with the type, page and row to match against what it shows.
		for (IPage page : mPages) {
			page.refresh(new ImageReloader(type, nr, raw));
		}
	}

	@Override
	public List<IPageLoaderItem> checkSubList() {
		return null;
	}

	@Override
	public String checkSubIssueCleanPath() {
		return GeneralBooklet.getBooket().getChildPath();
	}

	@Override
	public Booklet getBooklet() {
		return GeneralBooklet.getBooket();
	}

	@Override
	public void onLeftSwipe() {
		mPager.setCurrentItem(mPager.getCurrentItem() - 1);
	}

	@Override
	public void onRightSwipe() {
		mPager.setCurrentItem(mPager.getCurrentItem() + 1);
	}

	@Override
	public void onTableOfContentClicked(int position) {
		// position is a page's place in the booklet and is mapped to its pager position: with
		// sub-issues of 3 and 2 pages, position 4 opens pager position 1.
		mPager.setCurrentItem(mPagerIndex.get(position), false);
	}

	// the elements

	@Override
	public void tapOnElement(Element item) {
		// Only "article", "gallery" and "image" elements open anything; other types return before
		// the frame is shown.
		if ("article".equals(item.getType())) {
			ArticleTextPageFragment article = new ArticleTextPageFragment(this);
			article.setArguments(getArticleArguments(item));
			// Added to the back stack so that back closes it and onBackPressed can tell from the
			// stack count whether the frame is still in use.
			getFragmentManager().beginTransaction().add(R.id.fl_zooming_article, article).addToBackStack(null).commit();
		} else if ("gallery".equals(item.getType()) || "image".equals(item.getType())) {
			// For an image element, the element itself, by id and name, is the picture to show.
			IPageLoaderItem image = new PageItem(item.getId(), item.getName(), 0, false);
			if ("gallery".equals(item.getType())) {
				List<IPageLoaderItem> gallery = Dao.getInstance(QuadeRexApp.getContext())
						.getListOfElementsGallery(item.getSubIssueId() + "/" + item.getId());
				// A gallery without pictures opens nothing and leaves the frame hidden.
				if (gallery.isEmpty()) {
					return;
				}
				image = gallery.get(0);
			}
			getFragmentManager().beginTransaction().add(R.id.fl_zooming_article, new ImageFramgment(image, this))
					.addToBackStack(null).commit();
		} else {
			return;
		}
		mArticleFrame.setVisibility(View.VISIBLE);
		mArticleTopBar.setVisibility(View.VISIBLE);
	}

	private Bundle getArticleArguments(Element item) {
		Bundle bundle = new Bundle();
		bundle.putString("", item.getId());
		bundle.putString("content", item.getContent());
		return bundle;
	}

	@Override
	public void onArticleToLinkClicked(String gallaryId) {
		Element linked = Dao.getInstance(QuadeRexApp.getContext()).getElement(gallaryId);
		if (linked != null) {
			ArticlePageFragment article = new ArticlePageFragment(this);
			article.setArguments(getArticleArguments(linked));
			// Linked articles go to the support fragment manager, above the tapped article; an id
			// with no element opens nothing.
			getSupportFragmentManager().beginTransaction().add(R.id.fl_zooming_article, article).addToBackStack(null).commit();
		}
	}

	@Override
	public void onTouchedArticle() {
		// Toggles the top bar over an open article.
		mArticleTopBar.setVisibility(mArticleTopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void changeSize(int step) {
		// Both managers use the same frame id; the linked article is checked first because it is
		// on top, and only one fragment gets the step.
		android.support.v4.app.Fragment linked = getSupportFragmentManager().findFragmentById(R.id.fl_zooming_article);
		android.app.Fragment article = getFragmentManager().findFragmentById(R.id.fl_zooming_article);
		if (linked instanceof ArticlePageFragment) {
			((ArticlePageFragment) linked).changeSize(step);
		} else if (article instanceof ArticleTextPageFragment) {
			((ArticleTextPageFragment) article).changeSize(step);
		}
	}

	@Override
	public void onRetrunButtonClicked() {
		// The top bar's return closes the topmost article or image, as back does.
		onBackPressed();
	}

	/** The booklet's download stores the element files; an image not there yet stays unloaded. */
	@Override
	public void demandImageForMe(IPageLoaderItem imageToDownload) {
	}
}
