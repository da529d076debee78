/*
 * Shows the user's library of items in a grid or list fragment, chosen from settings, by loading
 * pages of items from the server and merging them with rows stored in the local database. onCreate
 * picks the starting screen id from the current user's type, subscription and local downloads.
 * onResume, drawer, category and search handlers reset the paging state and start a GetDataTask.
 * The task fetches one page of DEFAULT_LIMIT items at mOffset, then on the UI thread prunes and
 * updates local rows, merges server and database items into mLibraryItemList, moves rented items
 * forward and hands the list to both fragments. When there is no response and no connection, the
 * shelf screen falls back to cached rows.
 */
package pl.quaderex.publisher.talvivan.library;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.ContentManger;
import pl.quaderex.publisher.talvivan.base.BaseActivity;
import pl.quaderex.publisher.talvivan.dao.ContentModule;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.dao.gson.GsonHelper;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.details.ItemDetailsActivity;
import pl.quaderex.publisher.talvivan.download.offline.LibraryItemDeleteUtils;
import pl.quaderex.publisher.talvivan.drower.CategoryViewEvent;
import pl.quaderex.publisher.talvivan.drower.DrawerCategoryHolderStack;
import pl.quaderex.publisher.talvivan.drower.DrawerEvent;
import pl.quaderex.publisher.talvivan.drower.DrawerItem;
import pl.quaderex.publisher.talvivan.drower.MenuItemInit;
import pl.quaderex.publisher.talvivan.events.GetDataEvent;
import pl.quaderex.publisher.talvivan.login.LoginActivity;
import pl.quaderex.publisher.talvivan.login.ResponseVerifier;
import pl.quaderex.publisher.talvivan.model.Category;
import pl.quaderex.publisher.talvivan.model.DownloadItem;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.offline.DownloadQueue;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;
import pl.quaderex.publisher.talvivan.settings.SettingsActivity;
import pl.quaderex.publisher.talvivan.tutorial.TutorialActivity;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.util.AnalyticsHandler;

import retrofit.client.Response;

/**
 * Hosts the navigation drawer and the item screens; the onEvent overloads react to menu, drawer,
 * category and item objects, and GetDataTask does the loading.
 */
public class LibraryActivity extends BaseActivity {

    /**
     * Page size sent with every request; deleteNotInListItems also treats a first page shorter
     * than this as the whole shelf.
     */
    public static final int DEFAULT_LIMIT = 24;
    /**
     * Compared with SettingsManager's library view setting in toggleLibraryView; a setting
     * matching neither value leaves the current fragment in place.
     */
    public static final int LIBRARY_VIEW_GRID = 0;
    public static final int LIBRARY_VIEW_LIST = 1;
    private static final int CONTENT_VIEW_ID = R.id.base_content;
    /**
     * Image beside the selected drawer entry; each new selection hides the previous image and
     * shows the new one. It is static, so setLastImage can set it without an instance.
     */
    static ImageView lastArrow = null;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<LibraryItem> mLibraryItemList;
    private LibraryListFragment mLibraryListFragment;
    private LibraryGridFragment mlibraryGridFragment;
    private String mSearchQuerry;
    private GetDataTask mLastTask;
    private UserData mCurrentUser;
    /**
     * Screen id passed to GetDataTask; it stays -1 when onCreate finds no current user.
     */
    private int mLibraryItemId = -1;
    /**
     * 1-based page number for the next request. doInBackground post-increments it, so while the
     * first page is processed it equals 2, which is how onPostExecute and deleteNotInListItems
     * recognise that page; clearLibraryItems resets it to 1.
     */
    private int mOffset = 1;
    /**
     * Category filter for the library and category requests; null means no filter.
     */
    private Integer mCategoryId = null;
    private final StorageFileHelper mFileHelper = new StorageFileHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.czas_czytania_library_activity);

        // The returned queue is not kept, so the call matters only for whatever getInstance does
        // itself.
        DownloadQueue.getInstance();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.cc_icn_drawer_padding, pl.branerix.epub.R.string.app_name, pl.branerix.epub.R.string.app_name) {
            @Override
            public void onDrawerClosed(android.view.View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Brings the opened drawer above the content view and relayouts so it draws on
                // top.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
                super.onDrawerOpened(drawerView);
            }
        };
        // Matches the action bar indicator to the drawer's current open or closed state.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mLibraryItemList = new ArrayList<LibraryItem>();
        mlibraryGridFragment = new LibraryGridFragment();
        mLibraryListFragment = new LibraryListFragment();

        // Stays null when there is no current user, so no app view is sent for this start.
        String screenName = null;
        mCurrentUser = UserModule.getInstance().getCurrentUser();
        if (mCurrentUser != null) {

            boolean conditionForNormalUser = mCurrentUser.getType() == UserData.TYPE_NORMAL;
            // Downloaded rows stored under user id -1 are shared ones; for a normal user,
            // downloads saved under their own id and the current company id are added.
            List<LibraryItem> items = LibraryItem.find(LibraryItem.class, " downloaded=? AND user_id = ?", "1", "-1");
            if (mCurrentUser.getType() == UserData.TYPE_NORMAL) {
                String abonamentId = getCurrentCompanyIdString();
                items.addAll(LibraryItem.find(LibraryItem.class, "downloaded = ? AND user_id = ? AND abonament_id=?", "1", "" + mCurrentUser.getUser().getApiId(), abonamentId));
            }

            // A normal user counts as having a shelf when local downloads plus the subscription's
            // shelf count exceed zero. For example, 0 downloads and a shelf count of 3 give 3, so
            // the shelf opens; 0 and 0 fall through to the next branch. Without a subscription id
            // the shelf count stays 0.
            if (conditionForNormalUser) {
                int shelfCount = 0;
                if (mCurrentUser.getUserAbonament() != null &&
                        mCurrentUser.getUserAbonament().getApiId() != null) {
                    shelfCount = mCurrentUser.getUserAbonament().getShelfCount();
                } else {
                    Log.e("ERRROR", "Empty abonament when sehlf count is checked!");
                }
                int itemssum = items.size() + shelfCount;
                conditionForNormalUser = conditionForNormalUser && itemssum > 0;
            }

            // The && binds tighter than ||, so a guest needs at least one download for the shelf.
            // Otherwise a guest gets the free list, a normal user with a subscription id gets the
            // rental list, and anyone else gets categories.
            if (conditionForNormalUser || mCurrentUser.getType() == UserData.TYPE_GUEST && items.size() > 0) {
                mLibraryItemId = DrawerItem.ID_MY_SHELF;
                String title = getString(R.string.cc_drower_option1);
                setActionBarTitle(title);
                screenName = "Moja półka";
            } else if (mCurrentUser.getType() == UserData.TYPE_GUEST) {
                mLibraryItemId = DrawerItem.ID_FREE;
                String title = getString(R.string.cc_drower_option_free);
                setActionBarTitle(title);
                screenName = "Darmowe";
            } else if (mCurrentUser != null && mCurrentUser.getUserAbonament() != null && mCurrentUser.getUserAbonament().getApiId() != null) {
                mLibraryItemId = DrawerItem.ID_LIBRARY;
                String title = getString(R.string.cc_drower_option2);
                setActionBarTitle(title);
                screenName = "Wypożyczalnia";
            } else {
                mLibraryItemId = DrawerItem.ID_CATEGORY;
                String title = getString(R.string.cc_drower_option3);
                setActionBarTitle(title);
                screenName = "Kategorie";
            }
        }
        if (screenName != null) {
            // Sets screenName on the tracker and sends one app view hit for the chosen screen.
            EasyTracker tracker = EasyTracker.getInstance(this);
            tracker.set("&cd", screenName);
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground rebuilds the fragment and reloads from page 1 for the
        // current screen.
        refrreshView(mLibraryItemId);
    }

    /**
     * Shows the menu entry's image only for a normal user whose subscription has an id, and
     * records it as lastArrow so a later selection hides it.
     */
    public void onEvent(MenuItemInit e) {
        mCurrentUser = UserModule.getInstance().getCurrentUser();
        if (mCurrentUser != null) {
            if (mCurrentUser.getType() == UserData.TYPE_NORMAL &&
                    mCurrentUser.getUserAbonament() != null && mCurrentUser.getUserAbonament().getApiId() != null) {
                lastArrow = e.getImage();
                if (lastArrow != null) {
                    lastArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * clearLibraryItems must run before getLibraryItems so that the new task requests page 1 and
     * shows the progress bar.
     */
    private void refrreshView(int id) {
        mLibraryItemId = id;
        toggleLibraryView();

        clearLibraryItems();
        getLibraryItems();
    }

    private void getLibraryItems() {
        // A previous task is cancelled unless it has finished: still queued, in its background call,
        // or with its result not yet delivered. A cancelled task delivers no result.
        if (mLastTask != null && !mLastTask.isCancelled() && mLastTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Only the newest task is kept in mLastTask, so a slow earlier request cannot append
            // its page after a screen change.
            mLastTask.cancel(true);
        }
        mLastTask = new GetDataTask();
        mLastTask.execute(mLibraryItemId);
    }

    private void clearLibraryItems() {
        // The fragments keep showing the old items until the next refreshItemList.
        mLibraryItemList.clear();
        mOffset = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both fragment fields get the list, since either one may be the fragment on screen.
     */
    private void refreshItemList() {

        mLibraryItemList = removeDueItemsFromOfflineList(mLibraryItemList);

        if (mlibraryGridFragment != null) {
            mlibraryGridFragment.refreshItemList(mLibraryItemList);
        }

        if (mLibraryListFragment != null) {
            mLibraryListFragment.refreshItemList(mLibraryItemList);
        }
    }

    /**
     * Only while offline: subscription items with zero or fewer remaining rent days are dropped
     * and their files removed in the background. For example, an item with getAbonament true and 0
     * days left disappears offline but stays when connected; the list passes through unchanged
     * online.
     */
    private ArrayList<LibraryItem> removeDueItemsFromOfflineList(ArrayList<LibraryItem> list) {
        if (!QuadeRexApp.isConnection()) {
            ArrayList<LibraryItem> result = new ArrayList<LibraryItem>();
            if (list != null && list.size() > 0) {
                for (LibraryItem item : list) {
                    if (item.getAbonament() && item.getRemaningRentDays() <= 0) {
                        deleteFileIfRentOverAsync(item);
                    } else {
                        result.add(item);
                    }
                }
            }
            list = result;
        }
        return list;
    }

    /**
     * Does not clear the list, so the task requests the page after the last one fetched and
     * appends it, which is how further pages are loaded.
     */
    public void onEvent(GetDataEvent e) {
        getLibraryItems();
    }

    /**
     * Opening one drawer section collapses the other section's holder. TYPE_RENT also clears the
     * category and reloads the rental list; TYPE_KAT only collapses the rent holder. Any other id
     * leaves type at TYPE_KAT and collapses that holder.
     */
    public void onEvent(DrawerEvent de) {
        String title;
        int type = Category.TYPE_KAT;
        switch (de.getId()) {
            case Category.TYPE_RENT:
                title = getString(R.string.cc_drower_option2);
                if (lastArrow != null) {
                    lastArrow.setVisibility(View.GONE);
                }

                setCategoryId(null);
                refrreshView(DrawerItem.ID_LIBRARY);
                setActionBarTitle(title);

                type = Category.TYPE_KAT;
                break;
            case Category.TYPE_KAT:
                title = getString(R.string.cc_drower_option3);
                type = Category.TYPE_RENT;
                break;
        }

        LinearLayout drawerCategoryHolder = DrawerCategoryHolderStack.get(type);
        if (drawerCategoryHolder != null && drawerCategoryHolder.getVisibility() == View.VISIBLE) {
            drawerCategoryHolder.setVisibility(View.GONE);
            drawerCategoryHolder.invalidate();
        }
    }

    /**
     * Moves the highlight to the view carried by the event; that view is used without a null
     * check.
     */
    public void onEvent(CategoryViewEvent e) {
        if (lastArrow != null) {
            lastArrow.setVisibility(View.GONE);
        }
        lastArrow = e.getView();
        lastArrow.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is not passed to super, so leaving happens only through the dialog's yes
        // button, which calls onBackPressed; setCancelable(false) forces a choice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            new AlertDialog.Builder(LibraryActivity.this)
                    .setMessage(R.string.cc_exit_prompt)
                    .setPositiveButton(R.string.cc_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the category filter before leaving.
                            setCategoryId(null);
                            dialog.dismiss();
                            LibraryActivity.this.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.cc_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles a drawer entry: content entries reload their screen, the others open settings or the
     * tutorial or log out, and analytics are sent where set.
     */
    public void onEvent(DrawerItem e) {
        String action = null;
        String label = null;
        String screenName = null;

        // Tutorial, settings, logout, library and category keep the current title and highlight;
        // only the remaining entries retitle the bar and move the arrow.
        if (e.getId() != DrawerItem.ID_TUTORIAL && e.getId() != DrawerItem.ID_SETTINGS && e.getId() != DrawerItem.ID_LOGOUT && e.getId() != DrawerItem.ID_LIBRARY && e.getId() != DrawerItem.ID_CATEGORY) {

            setActionBarTitle(e.getLabel());
            if (lastArrow != null) {
                lastArrow.setVisibility(View.GONE);
            }
            lastArrow = e.getImageView();
            if (lastArrow != null) {
                lastArrow.setVisibility(View.VISIBLE);
            }
        }

        switch (e.getId()) {
            case DrawerItem.ID_MY_SHELF:
                refrreshView(DrawerItem.ID_MY_SHELF);
                screenName = "Moja półka";
                action = "menu_shelf";
                label = screenName;
                break;
            case DrawerItem.ID_LIBRARY:
                screenName = "Wypożyczalnia";
                refrreshView(DrawerItem.ID_LIBRARY);
                break;
            case DrawerItem.ID_FREE:
                screenName = "Darmowe";
                refrreshView(DrawerItem.ID_FREE);
                action = "menu_free";
                label = screenName;
                break;
            case DrawerItem.ID_CATEGORY:
                // Category only records the screen name; the list is reloaded when a Category
                // object arrives.
                screenName = "Kategorie";
                break;
            case DrawerItem.ID_TUTORIAL:
                startActivity(new Intent(LibraryActivity.this, TutorialActivity.class));
                break;
            case DrawerItem.ID_SETTINGS:
                action = "menu_settings";
                label = "Ustawienia";
                startActivity(new Intent(LibraryActivity.this, SettingsActivity.class));
                break;
            case DrawerItem.ID_LOGOUT:
                // Logs out, opens the login screen and finishes this activity; the drawer is still
                // closed below.
                UserModule.getInstance().logout();
                startActivity(new Intent(LibraryActivity.this, LoginActivity.class));
                finish();
                break;
        }
        // The analytics action is sent only when applicationType returns 7 and both action and
        // label were set, so library, category and tutorial send none.
        if (ContentManger.applicationType() == 7 &&
                action != null && label != null) {
            AnalyticsHandler.sendAction(this, action, label);
        }

        if (screenName != null) {
            EasyTracker tracker = EasyTracker.getInstance(this);
            tracker.set("&cd", screenName);
            tracker.send(MapBuilder.createAppView().build());
        }

        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }


    /**
     * A rent-type category loads the rental screen, any other loads the category screen. The order
     * matters: clearing resets the page to 1, and setCategoryId runs before getLibraryItems so the
     * request carries the new id.
     */
    public void onEvent(Category e) {
        setActionBarTitle(e.getName());
        mLibraryItemId = e.getType() == Category.TYPE_RENT ? DrawerItem.ID_LIBRARY : DrawerItem.ID_CATEGORY;
        toggleLibraryView();
        clearLibraryItems();
        setCategoryId(e.getApiId());

        AnalyticsHandler.sendAction(this, "menu_category_item", e.getPath() + " " + e.getName());

        getLibraryItems();
        // The drawer stays open while the category has subcategories, so one of them can be
        // picked.
        if (e.getSubCategory().size() <= 0)
            mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    private void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
        // Reads the title back from the action bar and logs it.
        Log.e("TITLE", getActionBar().getTitle().toString());
    }

    public void onEvent(LibraryItem libraryItem) {

        // Both extras are filled with the item's API id.
        Intent intent = new Intent(LibraryActivity.this, ItemDetailsActivity.class);
        intent.putExtra("id", libraryItem.getApiId());
        intent.putExtra("real_db_id", libraryItem.getApiId());
        startActivity(intent);

    }

    /**
     * Creates a new fragment each call and replaces the content view with it; the other fragment
     * field keeps its earlier instance.
     */
    private void toggleLibraryView() {
        if (SettingsManager.getInstance(this).getUserLibraryView() == LIBRARY_VIEW_GRID) {
            mlibraryGridFragment = new LibraryGridFragment();
            replaceFragment(CONTENT_VIEW_ID, mlibraryGridFragment, LibraryGridFragment.TAG, false);
        } else if (SettingsManager.getInstance(this).getUserLibraryView() == LIBRARY_VIEW_LIST) {
            mLibraryListFragment = new LibraryListFragment();
            replaceFragment(CONTENT_VIEW_ID, mLibraryListFragment, LibraryListFragment.TAG, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the home button first; the settings item opens settings and still
        // goes to super.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.cc_settings_menu)
            startActivity(new Intent(LibraryActivity.this, SettingsActivity.class));
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the options menu and wires the search view: submitting a query reloads page 1 with
     * it, and collapsing the search reloads without it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }

        final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone triggers no request; only a submit searches.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Sends the query and the current sort description as the analytics label.
                AnalyticsHandler.sendAction(LibraryActivity.this, "book_search", query + " " +
                        AnalyticsHandler.getSortMessage(SettingsManager.getInstance(LibraryActivity.this).getSortType()));
                searchView.clearFocus();

                clearLibraryItems();
                setSearchQuerry(query);
                getLibraryItems();
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        MenuItem menuItem = menu.findItem(R.id.search);
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Opening the search clears the query, list and page without requesting anything.
                setSearchQuerry(null);
                clearLibraryItems();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search drops the query and reloads the unfiltered list from page 1.
                setSearchQuerry(null);
                clearLibraryItems();
                getLibraryItems();
                return true;
            }
        });

        return true;
    }

    /**
     * Removes items with a null API id; the iterator's remove avoids a
     * ConcurrentModificationException during the loop.
     */
    private void clearEmptyElements() {
        if (mLibraryItemList != null) {
            for (Iterator<LibraryItem> iterator = mLibraryItemList.iterator(); iterator.hasNext(); ) {
                LibraryItem libraryItem = iterator.next();
                if (libraryItem.getApiId() == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Null or empty means no search; callers test it with TextUtils.isEmpty.
     */
    public String getSearchQuerry() {
        return mSearchQuerry;
    }

    public void setSearchQuerry(String querry) {
        mSearchQuerry = querry;
    }

    private int getSortType() {
        return SettingsManager.getInstance(this).getSortType();
    }

    public Integer getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(Integer mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public static void setLastImage(ImageView myShelfImage) {
        lastArrow = myShelfImage;
    }

    public void deleteNotInListItems(List<LibraryItem> itemsFromNet) {
        // This runs only for a first page that holds the whole shelf (fewer than DEFAULT_LIMIT
        // items) and only when no search is active. A search result, a full first page or a later
        // page never prunes the local shelf, since rows missing from it may be on a later page.
        if (mOffset == 2 && itemsFromNet.size() < DEFAULT_LIMIT) {
            if (TextUtils.isEmpty(getSearchQuerry())) {
                // Collects the page's ids, then deletes the files and rows of local shelf items
                // that are downloaded, rented and owned by the current user and company but absent
                // from the page. For example, a page with ids 5 and 9 and local rows 5 and 7
                // removes row 7. A failed file deletion is printed, and the row is deleted anyway.
                List<Integer> netIds = new ArrayList<Integer>();
                for (LibraryItem i : itemsFromNet) {
                    netIds.add(i.getApiId());
                }
                int abonamentId = getCurrentCompanyId();
                List<LibraryItem> toDeleteClone = LibraryItem.find(LibraryItem.class, "myshelf=? AND downloaded=? AND rented_till > 0 AND user_id=? AND abonament_id=?", "1", "1", String.valueOf(mCurrentUser.getUser().getApiId()), String.valueOf(abonamentId));
                for (LibraryItem item : toDeleteClone) {
                    if (!netIds.contains(item.getApiId())) {
                        try {
                            LibraryItemDeleteUtils.deleteItem(QuadeRexApp.getContext(), mFileHelper, item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        item.delete();
                    }
                }
            }
        }
    }

    /**
     * Only without a search: adds downloaded items that are free on the free screen, or owned by
     * user -1 or the current user on the shelf screen. An item already in the list, by
     * List.contains, is not added twice.
     */
    public void addFreeToMyShelf(List<LibraryItem> items, int listType) {
        if (TextUtils.isEmpty(getSearchQuerry())) {
            for (LibraryItem item : items) {
                if (item != null &&
                        (listType == DrawerItem.ID_FREE && item.getIsFree() != null && item.getIsFree() ||
                                (listType == DrawerItem.ID_MY_SHELF && (item.getUserId() == -1 || item.getUserId() == mCurrentUser.getUser().getApiId()))) &&
                        item.isDownloaded()) {

                    if (!mLibraryItemList.contains(item)) {

                        mLibraryItemList.add(item);
                    }
                }
            }
        }
    }

    /**
     * Merges one server page with local rows. Outputs: items gets every local row, exlucedIds the
     * ids of local rows that are downloaded or in notModyfy, inList the server ids found in
     * exlucedIds. A server item not excluded is appended; an excluded one is shown through its
     * local row in addDbItemsByType. For example, with server ids 3 and 8 and local row 8
     * downloaded, 3 is appended and 8 goes to inList. An empty or null page still fills items and
     * exlucedIds.
     */
    public void filterList(List<LibraryItem> contentItemList, List<LibraryItem> dbItems, List<LibraryItem> items, List<Integer> exlucedIds, List<Integer> inList, List<LibraryItem> inDB, List<Integer> notModyfy) {
        for (LibraryItem i : dbItems) {
            if ((i.isDownloaded() || notModyfy.contains(i.getApiId()))) {
                exlucedIds.add(i.getApiId());
            }
            items.add(i);
        }

        if (contentItemList != null && contentItemList.size() > 0) {
            List<LibraryItem> toAdd = new ArrayList<LibraryItem>();
            for (LibraryItem item : contentItemList) {
                if (!exlucedIds.contains(item.getApiId())) {
                    toAdd.add(item);
                    // On the shelf screen each new server item is saved with the current user and
                    // company id, so later queries on user_id and abonament_id find it.
                    if (mLibraryItemId == DrawerItem.ID_MY_SHELF) {
                        item.beforeSaved();
                        item.setIsMyShelf(true);
                        int idUser = mCurrentUser.getUser().getApiId();
                        int abonament = getCurrentCompanyId();
                        item.setUserId(idUser);
                        item.setCompanyId(abonament);
                        item.save();
                    }
                } else {
                    deleteFileIfRentOver(item);
                    inList.add(item.getApiId());
                }
            }

            mLibraryItemList.addAll(toAdd);
            addDbItemsByType(items, inList, toAdd);
            onQueryAddItems(contentItemList, toAdd, dbItems);
        }
    }

    /**
     * Uses the current user's last parent when positive and 0 otherwise; this value scopes every
     * local query through its abonament_id column.
     */
    public static int getCurrentCompanyId() {
        int abonament = 0;
        UserData currentUserData = UserModule.getInstance().getCurrentUser();
        if (currentUserData != null && currentUserData.getLastParent() > 0) {
            abonament = currentUserData.getLastParent();
        }
        Log.e(LibraryActivity.class.getSimpleName(), "Current abonament is:" + abonament);
        return abonament;
    }

    public static String getCurrentCompanyIdString() {
        return String.valueOf(getCurrentCompanyId());
    }

    /**
     * During a search only, local rows that the server page returned but that were not appended as
     * new, and are not yet listed, are inserted at the front.
     */
    private void onQueryAddItems(List<LibraryItem> contentItemList, List<LibraryItem> toAdd, List<LibraryItem> dbItems) {
        if (!TextUtils.isEmpty(getSearchQuerry())) {
            for (LibraryItem item : dbItems) {
                if (!toAdd.contains(item) && contentItemList.contains(item) && !mLibraryItemList.contains(item)) {
                    mLibraryItemList.add(0, item);
                }
            }
        }
    }

    /**
     * For each local row whose id the server returned among the excluded ones and that belongs to
     * the current user: a rented row (rentedTill > 0) is moved to the front, while an unrented row
     * is moved to the end only if it is neither a subscription item nor free; other unrented rows
     * are not shown. For example, an unrented row with getAbonament false and isFree null goes to
     * the end.
     */
    public void addDbItemsByType(List<LibraryItem> items, List<Integer> inList, List<LibraryItem> exludeOther) {
        for (LibraryItem in : items) {
            if (inList.contains(in.getApiId()) && in.getUserId() == mCurrentUser.getUser().getApiId()) {
                boolean unrented = in.getRentedTill() <= 0;
                if (!unrented) {
                    if (mLibraryItemList.contains(in)) {
                        mLibraryItemList.remove(in);
                    }
                    mLibraryItemList.add(0, in);
                } else {
                    if (!in.getAbonament() && (in.getIsFree() == null || !in.getIsFree())) {
                        if (mLibraryItemList.contains(in)) {
                            mLibraryItemList.remove(in);
                        }
                        mLibraryItemList.add(in);
                    }
                }
            }
        }
    }

    /**
     * Moves downloaded, unrented items to the index equal to the number of rented items. For
     * example, [R1, R2, A, D1] becomes [R1, R2, A] and then [R1, R2, D1, A]. The result sits right
     * after the rented items only when those lead the list.
     */
    private void sortDownloadedAfterRented() {
        List<LibraryItem> itemsDownloadedAndNotRented = new ArrayList<LibraryItem>();
        for (LibraryItem item : mLibraryItemList) {
            if (item != null && item.isDownloaded() && item.getRentedTill() <= 0)
                itemsDownloadedAndNotRented.add(item);
        }
        mLibraryItemList.removeAll(itemsDownloadedAndNotRented);
        // The index is never larger than the list size, since rented items are never among those
        // removed.
        mLibraryItemList.addAll(getLastRented(), itemsDownloadedAndNotRented);
    }

    /**
     * Counts rented items with an API id; it is not a position search.
     */
    private int getLastRented() {
        int index = 0;
        for (LibraryItem item : mLibraryItemList) {
            if (item != null && item.getApiId() != null && item.getRentedTill() > 0) {
                index++;
            }
        }
        Log.e("Last", "LastOne:" + String.valueOf(index));
        return index;
    }

    public void deleteFileIfRentOver(LibraryItem libraryItem) {
    }

    private void deleteFileIfRentOverAsync(LibraryItem libraryItem) {
        LibraryItemDeleteUtils.deleteOfflineDueItem(this, mFileHelper, libraryItem);
    }

    /**
     * Loads the current user's rows for the current company while offline. Rented rows keep their
     * relative order at the front and the others follow. For example, [U1, R1, U2, R2] becomes
     * [R1, R2, U1, U2]. A row that throws NullPointerException is skipped, and no current user
     * gives an empty list.
     */
    public ArrayList<LibraryItem> getCachedMyShelf() {

        ArrayList<LibraryItem> items;
        if (UserModule.getInstance().getCurrentUser() == null) {
            items = new ArrayList<LibraryItem>();
        } else {

            String userId = String.valueOf(mCurrentUser.getUser().getApiId());
            String abonamentId = getCurrentCompanyIdString();
            List<LibraryItem> itemsFromDb = LibraryItem.find(LibraryItem.class, "user_id = ? and abonament_id=?", userId, abonamentId);
            items = new ArrayList<LibraryItem>();

            int lastRented = 0;
            for (LibraryItem libraryItem : itemsFromDb) {
                try {
                    if (libraryItem.getRentedTill() <= 0) {
                        items.add(libraryItem);
                    } else {
                        items.add(lastRented, libraryItem);
                        lastRented++;
                    }
                } catch (NullPointerException e) {
                }
            }
        }
        return items;
    }

    /**
     * Both fragments are called, since either may be the one on screen.
     */
    public void showProgressBar() {
        if (mLibraryListFragment != null) {
            mLibraryListFragment.showProgressBar();
        }

        if (mlibraryGridFragment != null) {
            mlibraryGridFragment.showProgressBar();
        }

    }

    public void hideProgressBar() {
        if (mLibraryListFragment != null) {
            mLibraryListFragment.hideProgressBar();
        }

        if (mlibraryGridFragment != null) {
            mlibraryGridFragment.hideProgressBar();
        }
    }

    /**
     * Fetches one page for the screen id passed to execute and merges it into mLibraryItemList on
     * the UI thread.
     */
    private class GetDataTask extends AsyncTask<Integer, Void, Response> {
        private Integer mType;

        @Override
        protected void onPreExecute() {
            // Only the first page shows the progress bar, so loading later pages does not cover
            // the list.
            if (mOffset == 1) {
                showProgressBar();
            }
            super.onPreExecute();
        }

        @Override
        protected Response doInBackground(Integer... params) {
            Response response = null;
            try {
                // The switch value is mLibraryItemId, not a view mode. Id 0 is the screen tracked
                // as "Moja półka", 1 is "Wypożyczalnia", 2 is "Darmowe" and 3 is "Kategorie". Any
                // other id leaves the response null.
                switch (params[0]) {
                    case DrawerItem.ID_MY_SHELF:
                        // mOffset++ sends the current page and advances it; the library request
                        // adds the category and a "yes" flag, the free request sets only its last
                        // flag, and the category request passes the category with neither flag.
                        response = ContentModule.getInstance().getMyShelf(null, DEFAULT_LIMIT, mOffset++, getSortType(), getSearchQuerry(), null);
                        break;
                    case DrawerItem.ID_LIBRARY:
                        response = ContentModule.getInstance().getAllitems(null, DEFAULT_LIMIT, mOffset++, getSortType(), getSearchQuerry(), getCategoryId(), "yes", null);
                        break;
                    case DrawerItem.ID_FREE:
                        response = ContentModule.getInstance().getAllitems(null, DEFAULT_LIMIT, mOffset++, getSortType(), getSearchQuerry(), null, null, "yes");
                        break;
                    case DrawerItem.ID_CATEGORY:
                        response = ContentModule.getInstance().getAllitems(null, DEFAULT_LIMIT, mOffset++, getSortType(), getSearchQuerry(), getCategoryId(), null, null);
                        break;
                }
            } catch (Exception e) {
                // A failing request leaves the response null, so onPostExecute takes the
                // no-response branch.
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets this call instead of onPostExecute, so the bar is still
            // hidden.
            hideProgressBar();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Response result) {
            hideProgressBar();
            // Falls back to "0" without a user, the same value getCurrentCompanyId returns by
            // default.
            String abonamentId = "0";
            if (UserModule.getInstance().getCurrentUser() != null) {
                 abonamentId = getCurrentCompanyIdString();
            }

            if (result != null) {
                try {
                    final String jsonResponse = ServerImpl.GetResponseBody(result);
                    Type collectionType = new TypeToken<List<LibraryItem>>() {
                    }.getType();
                    List<LibraryItem> contentItemList = new ArrayList<LibraryItem>();
                    boolean listRead = false;
                    try {
                        // When verify401 returns true, onPostExecute returns at once and skips the
                        // merge, sort, refresh and empty-list toast.
                        if (ResponseVerifier.verify401(jsonResponse, LibraryActivity.this)) {
                            return;
                        }
                        // A body that fails to parse leaves contentItemList empty and listRead
                        // false, and merging continues with local rows only.
                        List<LibraryItem> downloaded = GsonHelper.getInstance().fromJson(jsonResponse, collectionType);
                        Log.e("DownloadedToMyShelf", ""+downloaded.size());
                        contentItemList.addAll(downloaded);
                        listRead = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    List<Integer> notModify = new ArrayList<Integer>();
                    List<LibraryItem> notModifyItems = new ArrayList<LibraryItem>();
                    if (mLibraryItemId == DrawerItem.ID_MY_SHELF) {

                        // Item ids of download rows with status "0" are collected. Non-downloaded
                        // shelf rows are deleted unless their id is among them; those are kept in
                        // notModify and notModifyItems.
                        List<DownloadItem> downloading = DownloadItem.find(DownloadItem.class, " status = ?", "0");
                        List<Integer> currentDownload = new ArrayList<Integer>();
                        for (DownloadItem item : downloading) {
                            currentDownload.add(Integer.valueOf(item.getItemid()));
                        }

                        // A body that could not be read as a list says nothing about the shelf.
                        if (listRead) {
                            deleteNotInListItems(contentItemList);
                        }

                        List<LibraryItem> toDelete = LibraryItem.find(LibraryItem.class, "myshelf=? AND downloaded=? AND user_id=? AND abonament_id=?", "1", "0",
                                String.valueOf(mCurrentUser.getUser().getApiId()), abonamentId);
                        for (LibraryItem i : toDelete) {
                            if (!currentDownload.contains(i.getApiId())) {
                                i.delete();
                            } else {
                                notModify.add(i.getApiId());
                                notModifyItems.add(i);
                            }
                        }
                    }


                    // Server items whose ids are in notModify are replaced by their local rows,
                    // rented ones at the front and the rest at the end. For example, server ids
                    // [4, 6] with a rented local row 6 become [6 (local), 4].
                    ArrayList<LibraryItem> temp = new ArrayList<LibraryItem>();
                    for (LibraryItem i : contentItemList) {
                        if (!notModify.contains(i.getApiId())) {
                            temp.add(i);
                        }
                    }
                    contentItemList = temp;

                    for (LibraryItem i : notModifyItems) {
                        if (i.getRentedTill() > 0) {
                            contentItemList.add(0, i);
                        } else {
                            contentItemList.add(i);
                        }
                    }


                    // Local rows of the current user and company, plus rows downloaded under user
                    // -1.
                    List<LibraryItem> dbItems = LibraryItem.find(LibraryItem.class, "(user_id = ? AND abonament_id=?) OR (user_id = ? AND downloaded=?)", String.valueOf(mCurrentUser.getUser().getApiId()), abonamentId, "-1", "1");

                    List<LibraryItem> items = new ArrayList<LibraryItem>();
                    List<Integer> exlucedIds = new ArrayList<Integer>();
                    List<Integer> inList = new ArrayList<Integer>();
                    List<LibraryItem> inDB = new ArrayList<LibraryItem>();

                    filterList(contentItemList, dbItems, items, exlucedIds, inList, inDB, notModify);
                    // Local downloads are added only with the first page, so later pages do not
                    // add them again.
                    if (mOffset == 2 && (mLibraryItemId == DrawerItem.ID_MY_SHELF || mLibraryItemId == DrawerItem.ID_FREE)) {
                        addFreeToMyShelf(items, mLibraryItemId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // fall back to the rental list for subscribed users when the shelf fails
                    if (mCurrentUser.getType() == UserData.TYPE_NORMAL && QuadeRexApp.isConnection()) {
                        // refrreshView clears the list and starts a new task; the steps below
                        // still run here on the cleared list.
                        refrreshView(DrawerItem.ID_LIBRARY);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setActionBarTitle(getString(R.string.cc_drower_option2));
                            }
                        });
                    }
                }
                // Null ids are removed before sorting, then refreshItemList applies the offline
                // filter and updates both fragments.
                clearEmptyElements();
                sortDownloadedAfterRented();
                refreshItemList();
                // The list accumulates across pages, so it is empty only when no page added
                // anything.
                if (mLibraryItemList == null || mLibraryItemList.isEmpty()) {
                    Toast.makeText(LibraryActivity.this, getString(R.string.cc_no_positions_in_category),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without a response, an empty shelf while offline is rebuilt from cached rows
                // plus downloaded user -1 rows; online, or on other screens, the list is left as
                // it is.
                if ((mLibraryItemList == null || mLibraryItemList.isEmpty()) && mLibraryItemId == DrawerItem.ID_MY_SHELF) {
                    if (!QuadeRexApp.isConnection()) {

                        mLibraryItemList = getCachedMyShelf();
                        List<LibraryItem> guestBooks = LibraryItem.find(LibraryItem.class, "user_id = ? AND downloaded=?", "-1", "1");
                        addFreeToMyShelf(guestBooks, mLibraryItemId);
                        sortDownloadedAfterRented();
                        refreshItemList();
                    }
                }
                if (mLibraryItemList == null || mLibraryItemList.isEmpty()) {
                    Toast.makeText(LibraryActivity.this, getString(R.string.cc_no_positions_in_category),
                            Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }
    }
}
