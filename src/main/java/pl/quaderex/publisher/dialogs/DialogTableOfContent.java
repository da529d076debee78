/*
 * Lists the pages of the booklet held by GeneralBooklet in a ListView, with thumbnails supplied
 * through the adapter's helper callback. The list is built by concatenating each sub-issue's
 * pages, or only the demo pages when GeneralBooklet reports a demo. The clicked row's position in
 * that flat list goes back to the caller before the dialog dismisses.
 */
package pl.quaderex.publisher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.talvivan.download.booklet.BookletUtils;
import pl.quaderex.publisher.ui.util.IPageLoaderItem;
import pl.quaderex.publisher.ui.util.TableOfContentAdapter;

/**
 * The reader's table of contents: the booklet's pages with their thumbnails; a choice is passed on
 * by its position and closes the dialog.
 */
public class DialogTableOfContent extends Dialog implements AdapterView.OnItemClickListener,
		TableOfContentAdapter.TableOfContentHelper {

	public interface OnTableOfContentDialogClicked {
		void onTableOfContentClicked(int position);
	}

	private OnTableOfContentDialogClicked mOnTableOfContentDialogClicked;
	/**
	 * This is an index into the concatenated page list, not a page number within one sub-issue.
	 */
	private final int mCurrentPage;

	public DialogTableOfContent(Context context, OnTableOfContentDialogClicked onTableOfContentDialogClicked, int currentPage) {
		super(context, R.style.dialog_style);
		mOnTableOfContentDialogClicked = onTableOfContentDialogClicked;
		mCurrentPage = currentPage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_table_of_content);
		ListView list = (ListView) findViewById(R.id.lv_table_of_content);
		list.setAdapter(new TableOfContentAdapter(getContext(), getPages(), this));
		// The current page is scrolled into view before the click listener is attached.
		list.setSelection(mCurrentPage);
		list.setOnItemClickListener(this);
	}

	/** All pages of the booklet (a demo's only), in order. */
	private List<IPageLoaderItem> getPages() {
		List<IPageLoaderItem> pages = new ArrayList<IPageLoaderItem>();
		Dao dao = Dao.getInstance(QuadeRexApp.getContext());
		// GeneralBooklet must already hold a booklet when the dialog is created; its sub-issues
		// are read in stored order.
		for (SubIssue subIssue : GeneralBooklet.getBooket().getmSubIssuesList()) {
			// Sub-issues of 10 and 8 pages give 18 rows, with row 12 being the third page of the
			// second sub-issue.
			pages.addAll(GeneralBooklet.getIsDemo() ? dao.getDemoPageList(subIssue) : dao.getPageList(subIssue));
		}
		return pages;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnTableOfContentDialogClicked != null) {
			// The position is the flat index across all sub-issues, matching the order built in
			// getPages.
			mOnTableOfContentDialogClicked.onTableOfContentClicked(position);
		}
		dismiss();
	}

	@Override
	public Bitmap getBitmapForMe(IPageLoaderItem item) {
		// The adapter asks for each row's thumbnail through this callback, which defers to
		// BookletUtils.
		return BookletUtils.getPageThumb(item);
	}

	@Override
	public void onDetachedFromWindow() {
		// The listener is cleared on detach, so a late click cannot call back into a caller that
		// has gone, and the dialog stops referencing it.
		mOnTableOfContentDialogClicked = null;
		super.onDetachedFromWindow();
	}
}
