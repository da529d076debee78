/*
 * Drawer entry that expands into a tree of categories. getCategories loads them in the background.
 * Free categories come from the local database when offline or while the cache is still to be
 * used, falling back to the server; rental categories always come from the server. The result
 * becomes a flat list of Category objects, is arranged into a tree by createCategriesTree and
 * attachSubcategories, and is shown as CategoryView rows in a holder that a click on the entry row
 * toggles. Server results for the free type replace the cached categories in the database.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.base.LoadAsyncTask;
import pl.quaderex.publisher.talvivan.dao.ContentModule;
import pl.quaderex.publisher.talvivan.dao.gson.GsonHelper;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.events.EventBusProvider;
import pl.quaderex.publisher.talvivan.model.CatContener;
import pl.quaderex.publisher.talvivan.model.Category;
import pl.quaderex.publisher.talvivan.offline.ClickHandler;
import pl.quaderex.publisher.talvivan.utils.CategoryDownloadStatus;
import pl.quaderex.publisher.main.QuadeRexApp;

import retrofit.client.Response;

public class DrawerMenuItemSetView extends DrawerMenuItemView{
	
	private LinearLayout mDrawerItemHolder;
	private LinearLayout mDrawerCategoryHolder;
	/**
	 * Stays empty until a tree is built; the size check in onResult lets only the first non-empty
	 * load build rows, and later loads are ignored.
	 */
	List<Category> mSortedCategoriesList;
	private View mLastClicked;
	/**
	 * Flat list of every loaded category, searched by attachSubcategories for children.
	 */
	private ArrayList<Category> categoriesList;

	public DrawerMenuItemSetView(Context context) {
		super(context);
		init(context);
	}

	public DrawerMenuItemSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawerMenuItemSetView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DrawerMenuItemSetView(Context context, DrawerItem item) {
		super(context);
		init(context);
		setDrawerItem(item);
	}

	@Override
	protected void init(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.czas_czytania_drawer_item_set_view, this);
		// Clicks on the whole view are cleared so that only the item holder row below reaches
		// onClick.
		setOnClickListener(null);

		mDrawerItemHolder = (LinearLayout) findViewById(R.id.cc_drawer_item_holder);
		mDrawerItemHolder.setOnClickListener(this);
		mIconImageView = (ImageView) findViewById(R.id.cc_drawer_item_icon);
		mLabelTextView = (TextView) findViewById(R.id.cc_drawer_item_label);
		mSortedCategoriesList = new ArrayList<Category>();
	}

	public void getCategories() {

        LoadAsyncTask categoriesTask = new LoadAsyncTask(getContext()) {

            @Override
            public Object onLoad(Object... params) {

                try {
                    // Free categories read the cached rows marked full when there is no connection
                    // or the cache is still considered current, and an empty result falls through
                    // to a server request. Rental categories skip the cache and always ask the
                    // server.
                    if (mDrawerItem.getCategoryType() == Category.TYPE_KAT) {

                        if (!QuadeRexApp.isConnection() || CategoryDownloadStatus.shouldUseCached(DrawerMenuItemSetView.this.getContext())) {
                            List dbCategories = Category.find(Category.class, " categoryfull = ? ", Category.VALUE_FULL);
                            if (!dbCategories.isEmpty())
                                return dbCategories;
                        }

                        return ContentModule.getInstance().getCategories("yes");
                    } else if (mDrawerItem.getCategoryType() == Category.TYPE_RENT)
                        return ContentModule.getInstance().getCategories(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when loading failed or the category type is neither free nor rental;
                // onResult then returns at once.
                return null;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object obj) {
                try {
                    // A null result returns here, before the holder is built or registered.
                    if(obj == null) return;
                    // A server response carries JSON, parsed into CatContener objects. A database
                    // result is a list of Category, wrapped into CatContener in the else branch so
                    // that both go through createCategriesTree.
                    if (obj instanceof Response) {
                        String json = ServerImpl.GetResponseBody((Response) obj);
                        Type listType = new TypeToken<List<CatContener>>() {
                        }.getType();
                        List<CatContener> categs = GsonHelper
                                .getInstance().fromJson(json, listType);
                        if (categs != null && categs.size() > 0 && mSortedCategoriesList.size() <= 0) {

                            mSortedCategoriesList = createCategriesTree(categs);
                            // The holder is looked up only here, so onClick does nothing until a
                            // tree has been built.
                            mDrawerCategoryHolder = (LinearLayout) findViewById(R.id.cc_drawer_item_cat_holder);
                            mDrawerCategoryHolder.removeAllViews();

                            // Save in db only free, not rental
                            if (mDrawerItem.getCategoryType() == Category.TYPE_KAT && QuadeRexApp.isConnection()) {
                                // Only a free-category server result with a connection replaces
                                // the cache. The old full rows are deleted and the update time
                                // stored before each new root is saved by its own
                                // CategorySaveTask.
                                Category.deleteAll(Category.class, " categoryfull = ?", Category.VALUE_FULL);
                                CategoryDownloadStatus.setLastCategoryUpdate(DrawerMenuItemSetView.this.getContext());
                            }

                            for (Category category : mSortedCategoriesList) {
                                category.setType(mDrawerItem.getCategoryType());
                                if (mDrawerItem.getCategoryType() == Category.TYPE_KAT)
                                    new CategorySaveTask(category).execute();
                                CategoryView v = new CategoryView(DrawerMenuItemSetView.this.getContext(), category);
                                mDrawerCategoryHolder.addView(v);
                            }

                            // Rows start collapsed; onClick toggles the holder.
                            mDrawerCategoryHolder.setVisibility(View.GONE);

                        }
                    } else {
                        List<CatContener> contenerList = new ArrayList<CatContener>();
                        List<Category> categs = (List<Category>) obj;
                        for (Category cat : categs)
                            contenerList.add(new CatContener().withCategory(cat));
                        if (contenerList != null && contenerList.size() > 0 && mSortedCategoriesList.size() <= 0) {

                            mSortedCategoriesList = createCategriesTree(contenerList);
                            mDrawerCategoryHolder = (LinearLayout) findViewById(R.id.cc_drawer_item_cat_holder);
                            mDrawerCategoryHolder.removeAllViews();



                            for (Category category : mSortedCategoriesList) {
                                category.setType(mDrawerItem.getCategoryType());
                                CategoryView v = new CategoryView(DrawerMenuItemSetView.this.getContext(), category);
                                mDrawerCategoryHolder.addView(v);
                            }

                            mDrawerCategoryHolder.setVisibility(View.GONE);

                        }
                        // The database path returns here, so it neither resets ClickHandler nor
                        // registers the holder in DrawerCategoryHolderStack.
                        return;
                    }
                    ClickHandler.getInstance(DrawerMenuItemSetView.this.getContext()).reset();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached after a caught exception or when no tree was built, so the stored
                // holder may be null. A view destroyed meanwhile (its item is null) registers nothing.
                if (mDrawerItem != null)
                    DrawerCategoryHolderStack.add(mDrawerItem.getCategoryType(), mDrawerCategoryHolder);
            }
        };
        categoriesTask.execute();
	}

    /**
     * Only categories with parentId 1 become roots, each with its subtree attached by
     * attachSubcategories. For example, A(apiId 5, parent 1) and B(apiId 7, parent 5) give one root
     * A with child B. Empty input returns null, and other types give an empty list.
     */
    protected List<Category> createCategriesTree(List<CatContener> catContenerList) {
        // attachSubcategories reads this field, so it must be filled before any call of it.
        categoriesList = new ArrayList<Category>();
        for (CatContener catContener : catContenerList)
            categoriesList.add(catContener.getCategory());
        if (categoriesList != null && categoriesList.size() > 0) {
            List<Category> categs = new ArrayList<Category>();
            // Both category types keep the same roots, those with parentId 1; the null check
            // avoids unboxing a missing parent id.
            for (Category category : categoriesList) {
                if (mDrawerItem.getCategoryType() == Category.TYPE_RENT) {
                    if (category.getParentId() != null && category.getParentId() == 1)
                        categs.add(attachSubcategories(category));
                } else if (mDrawerItem.getCategoryType() == Category.TYPE_KAT) {
                    if (category.getParentId() != null && category.getParentId() == 1)
                        categs.add(attachSubcategories(category));
                }
            }
            return categs;
        }
        return null;
    }

    /**
     * Depth-first: each category whose parentId equals c's apiId is completed recursively, then
     * added to c, and c itself is returned. For example, A(apiId 5), B(7, parent 5) and C(9,
     * parent 7) give A with child B, and B with child C. Every call scans the whole flat list.
     * apiId is compared with equals, so boxed values match by value.
     */
    private Category attachSubcategories(Category c) {
        for (Category ct : categoriesList) {
            if (ct.getParentId() != null) {
                if (c.getApiId().equals(ct.getParentId())) {
                    c.addSubcategory(attachSubcategories(ct));
                }
            }
        }
        return c;
    }

	/**
	 * Fires only from the item holder row. It toggles the category holder and posts a DrawerEvent
	 * with this item's category type; before the holder exists, the click has no effect.
	 */
	@Override
	public void onClick(View v) {

		if (mDrawerCategoryHolder != null) {
			mDrawerCategoryHolder
					.setVisibility((mDrawerCategoryHolder.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE));
			invalidate();
			EventBusProvider.getInstance().post(new DrawerEvent(mDrawerItem.getCategoryType()));
		}
	}
	
	/**
	 * The superclass part drops the icon, label, item and shelf arrow references; this part
	 * empties and drops the category holder.
	 */
	@Override
	public void destroy() {
		super.destroy();
		
		if (mDrawerItemHolder != null) {
			mDrawerItemHolder = null;
		}
		if (mDrawerCategoryHolder != null) {
			mDrawerCategoryHolder.removeAllViews();
			mDrawerCategoryHolder = null;
		}
	}

}
