/*
 * Shows one category as a clickable row in a tree. Each view inflates its row, indents its label
 * by nesting level, and builds one child CategoryView per subcategory inside a holder that starts
 * hidden. Clicking a row that has children toggles that holder. Clicking any row posts a
 * CategoryViewEvent carrying its arrow image, then the category itself, on the shared event bus.
 * The category must be set before initCat runs, because initCat reads it to fill the label and the
 * children.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.events.EventBusProvider;
import pl.quaderex.publisher.talvivan.model.Category;

public class CategoryView extends FrameLayout implements View.OnClickListener {

	private TextView mLabelTextView;

	private LinearLayout mSubCategoryHolder;
	private Category mCategory;
	private int mLevel;
	private ImageView mArrowImage;

	public CategoryView(Context context) {
		super(context);
		initCat(context);
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCat(context);
	}

	public CategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCat(context);
	}

	/**
	 * Delegates to the level constructor, which only sets the level, so setCategory runs before
	 * initCat builds the label and children from the category.
	 */
	public CategoryView(Context context, Category category) {
		this(context, 1);
		setCategory(category);
		initCat(context);

	}

	public CategoryView(Context context, int level) {
		super(context);
		mLevel = level;
	}

	public CategoryView(Context context, Category category, int level) {
		this(context, level);
		setCategory(category);
		initCat(context);

	}

	private void initCat(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.czas_czytania_categories_view, this);
		setOnClickListener(this);

		mLabelTextView = (TextView) findViewById(R.id.cc_drawer_cat_label);
		// From the second level on, the left padding is multiplied by the level. For example, a
		// base left padding of 10 at level 3 becomes 30, while levels 0 and 1 keep the base.
		if(mLevel > 1)
			mLabelTextView.setPadding(mLabelTextView.getPaddingLeft()*mLevel, mLabelTextView.getPaddingTop(), mLabelTextView.getPaddingRight(), mLabelTextView.getPaddingBottom());
		mArrowImage = (ImageView) findViewById(R.id.cc_drawer_item_arrow);
		if (getCategory() != null)
			mLabelTextView.setText(getCategory().getName());

		mSubCategoryHolder = (LinearLayout) findViewById(R.id.cc_sub_cat_holder);
		if (mCategory != null && mCategory.getSubCategory().size() > 0) {
			mSubCategoryHolder.removeAllViews();
			for (Category category : mCategory.getSubCategory()) {
				// Children are one level deeper, so each nesting step widens the indent.
				CategoryView v = new CategoryView(context, category, mLevel+1);
				mSubCategoryHolder.addView(v);
			}
		}

		mSubCategoryHolder.setVisibility(View.GONE);
	}

	public Category getCategory() {
		return mCategory;
	}

	public void setCategory(Category category) {
		this.mCategory = category;
	}

	@Override
	public void onClick(View v) {

		if (mCategory != null) {
			// Only rows with children toggle the holder; leaf rows post the same two events
			// without changing any visibility.
			if (mCategory.getSubCategory().size() > 0) {
				if (mSubCategoryHolder != null) {
					mSubCategoryHolder
							.setVisibility((mSubCategoryHolder
									.getVisibility() == View.VISIBLE ? View.GONE
									: View.VISIBLE));
					invalidate();
					EventBusProvider.getInstance().post(new CategoryViewEvent(mArrowImage));
					EventBusProvider.getInstance().post(mCategory);
				}
			} else {
				EventBusProvider.getInstance().post(new CategoryViewEvent(mArrowImage));
				EventBusProvider.getInstance().post(mCategory);
			}
		}
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    /**
     * Drops the view references and clears the category's subcategory list; with the category
     * gone, a later click does nothing.
     */
    public void destroy() {

        if (mLabelTextView != null) {
            mLabelTextView = null;
        }
        if (mSubCategoryHolder != null) {
            mSubCategoryHolder.removeAllViews();
            mSubCategoryHolder = null;
        }
        if (mCategory != null) {
            mCategory.getSubCategory().clear();
            mCategory = null;
        }

    }
}
