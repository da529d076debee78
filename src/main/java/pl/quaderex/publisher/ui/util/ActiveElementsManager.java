/*
 * Takes the page's elements, or looks them up by the page's place across the booklet's sub-issues,
 * and turns each one into a tinted view in the frame, sized and placed from its coordinates. Taps
 * go to onElementClicked and long presses to addNoteToElement. setStatus shows or hides the frame;
 * destroy empties it and drops the handler and the frame, so later calls do nothing.
 */
package pl.quaderex.publisher.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.util.ElementStatus;

/**
 * Puts a tappable area over each active element of a page, in the frame laid over the page's
 * image, and reports taps and long presses on them.
 */
public class ActiveElementsManager {

	public interface ActiveElementsHandler {
		void onElementClicked(Element item);

		void addNoteToElement(Element item);
	}

	private ActiveElementsHandler mHandler;
	private FrameLayout mFrame;

	public ActiveElementsManager(ActiveElementsHandler handler, FrameLayout frame) {
		mHandler = handler;
		mFrame = frame;
	}

	/**
	 * Shows the elements (those of the booklet's page number page when null) over an image of
	 * width x height drawn at marginLeft, marginTop in the frame.
	 */
	public void prepareAndShowElementsForPage(List<Element> elements, Context context, int page, int height, int width,
			int marginLeft, int marginTop) {
		// After destroy the frame is null, and every call returns here.
		if (mFrame == null) {
			return;
		}
		if (elements == null) {
			elements = getElementsOfPage(page);
		}
		// Clears the previous page's areas before the new ones are added.
		mFrame.removeAllViews();
		mFrame.setVisibility(View.VISIBLE);
		for (final Element element : elements) {
			View area = new View(context != null ? context : mFrame.getContext());
			area.setBackgroundColor(Color.argb(60, 0, 120, 255));
			// Coordinates are fractions of the image: x 0.25 and width 0.5 on an 800 px image with
			// marginLeft 40 give an area 400 px wide at left 240; the int casts drop fractions of
			// a pixel.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (element.getWidth() * width),
					(int) (element.getHeight() * height));
			params.leftMargin = marginLeft + (int) (element.getX() * width);
			params.topMargin = marginTop + (int) (element.getY() * height);
			area.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHandler != null) mHandler.onElementClicked(element);
				}
			});
			area.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mHandler != null) mHandler.addNoteToElement(element);
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			mFrame.addView(area, params);
		}
	}

	/** The elements of the page at this place in the booklet's list of pages. */
	private List<Element> getElementsOfPage(int page) {
		// page counts across all sub-issues: each sub-issue's page count is taken off until the
		// index falls inside one. With 3 and 2 pages, page 4 becomes page 1 of the second. An
		// index past the end gives an empty list.
		List<Element> result = new ArrayList<Element>();
		Dao dao = Dao.getInstance(QuadeRexApp.getContext());
		for (SubIssue subIssue : GeneralBooklet.getBooket().getmSubIssuesList()) {
			List<IPageLoaderItem> pages = GeneralBooklet.getIsDemo() ? dao.getDemoPageList(subIssue) : dao.getPageList(subIssue);
			if (page < pages.size()) {
				for (Element element : dao.getElementsForCC(subIssue)) {
					if (element.getPageId().equals(pages.get(page).getPageLoaderItemId())) {
						result.add(element);
					}
				}
				break;
			}
			page -= pages.size();
		}
		return result;
	}

	public void setStatus(ElementStatus status) {
		if (mFrame != null) {
			// INVISIBLE hides the areas but keeps the frame's place in the layout.
			mFrame.setVisibility(status.isVisible() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** The areas were placed for the old size; the page shows them again once its image is back. */
	public void onConfigurationChanged() {
		if (mFrame != null) {
			mFrame.removeAllViews();
		}
	}

	public void destroy() {
		onConfigurationChanged();
		mHandler = null;
		mFrame = null;
	}
}
