/*
 * Builds a navigation drawer: init inflates a layout, adds one row view per entry from
 * getDrawerItemList to a holder, then fills a bottom label from the current user held by
 * UserModule. Entries with a positive category type become set views that load their categories at
 * once, and the rest are plain rows. A tap on the logout option posts one shared DrawerItem to the
 * event bus instead of acting itself. The newest view stays in a static field that
 * getInstanceForUserLabel returns. Detaching from the window runs destroy, which empties the
 * holder and clears that field.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.events.EventBusProvider;
import pl.quaderex.publisher.talvivan.model.Category;
import pl.quaderex.publisher.talvivan.model.UserData;

public class DrawerMenuView extends FrameLayout implements View.OnClickListener {

	/**
	 * One item is reused for every logout tap; it is only posted on the bus and never added to the
	 * menu, so it has no icon (-1) and no label.
	 */
	private final DrawerItem mLogoutDrawerItem = new DrawerItem(DrawerItem.ID_LOGOUT, -1, null);
	private LinearLayout mMenuHolder;
	private LinearLayout mLogoutButton;
	private TextView mDrawerUserLabel;
	private TextView mLogoutLabel;
	/**
	 * Holds the most recently constructed view. Every constructor goes through init, so each new
	 * view replaces the previous one here; destroy clears it while it still holds that view.
	 */
	private static DrawerMenuView sInstance;

	/**
	 * @return the instance
	 */
	public static synchronized DrawerMenuView getInstanceForUserLabel() {
		// Returns null until a DrawerMenuView has been constructed, and after it is destroyed.
		return sInstance;
	}

	public DrawerMenuView(Context context) {
		super(context);
		init(context);
	}

	public DrawerMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawerMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The layout must be inflated before any findViewById, and setUserLabel comes last because it
	 * writes to both labels found just before it.
	 */
	private void init(Context context) {
		sInstance = this;

		LayoutInflater.from(context).inflate(
				R.layout.czas_czytania_drawer_menu_view, this);
		mMenuHolder = (LinearLayout) findViewById(R.id.cc_menu_holder);
		mMenuHolder.setOnClickListener(this);

		List<DrawerItem> itemsList = getDrawerItemList();
		for (DrawerItem drawerItem : itemsList) {
			DrawerMenuItemView drawerItemView = null;
			// An entry with a positive category type gets a set view, whose categories are
			// requested here; any other entry gets a plain row.
			if (drawerItem.getCategoryType() > 0) {
				DrawerMenuItemSetView setView = new DrawerMenuItemSetView(
						context, drawerItem);
				setView.getCategories();
				drawerItemView = setView;
			} else {
				drawerItemView = new DrawerMenuItemView(
						context, drawerItem);
			}

			if (drawerItemView != null) {
				mMenuHolder.addView(drawerItemView);
			}
		}

		mLogoutButton = (LinearLayout) findViewById(R.id.cc_logout_drawer_option);
		mLogoutButton.setOnClickListener(this);
		mLogoutLabel = (TextView) findViewById(R.id.cc_drawer_item_logout);
		mDrawerUserLabel = (TextView) findViewById(R.id.cc_drawer_bottom_label);
		setUserLabel();
	}

	/**
	 * Returns five entries, or six when the subscription entry is added second, in a fixed order:
	 * shelf, subscription, category, free, tutorial, settings. It runs once per view, from init,
	 * so a later change of user does not rebuild the menu; only setUserLabel updates text.
	 */
	private List<DrawerItem> getDrawerItemList() {
		List<DrawerItem> menuItems = new ArrayList<DrawerItem>();
		UserData currentUser = UserModule.getInstance().getCurrentUser();

		menuItems.add(new DrawerItem(DrawerItem.ID_MY_SHELF,
				R.drawable.cc_icn_menu, getContext().getString(
						R.string.cc_drower_option1)));

		// Subscription menu entry only for logged-in users with an active subscription
		if (currentUser != null && currentUser.getType() == UserData.TYPE_NORMAL
				&& currentUser.getUserAbonament() != null
				&& currentUser.getUserAbonament().getApiId() != null) {
			menuItems.add(new DrawerItem(DrawerItem.ID_LIBRARY,
					Category.TYPE_RENT, R.drawable.cc_icn_menu_02,
					getContext().getString(R.string.cc_drower_option2)));
		}
		menuItems.add(new DrawerItem(DrawerItem.ID_CATEGORY,
				Category.TYPE_KAT, R.drawable.cc_icn_menu_05,
				getContext().getString(R.string.cc_drower_option3)));
		menuItems.add(new DrawerItem(DrawerItem.ID_FREE,
				R.drawable.cc_ic_free, getContext().getString(
						R.string.cc_drower_option_free)));
		menuItems.add(new DrawerItem(DrawerItem.ID_TUTORIAL,
				R.drawable.cc_icn_menu_03, getContext().getString(
						R.string.cc_drower_option4)));
		menuItems.add(new DrawerItem(DrawerItem.ID_SETTINGS,
				R.drawable.cc_icn_menu_04, getContext().getString(
						R.string.cc_drower_option5)));

		return menuItems;
	}

	@Override
	public void onClick(View v) {
		// Only the logout option acts. The menu holder also uses this listener, but its id matches
		// no case, so taps on it do nothing here.
		switch (v.getId()) {
		case R.id.cc_logout_drawer_option:
			EventBusProvider.getInstance().post(mLogoutDrawerItem);
			break;
		}
	}

	/**
	 * Does nothing without a current user or once destroy has cleared the label. A guest gets
	 * guest texts in the label and on the logout option. A normal user gets "Zalogowany: " and the
	 * name, then the subscription type on a second line; with neither present, the label is
	 * emptied. Other user types leave both texts unchanged.
	 */
	public void setUserLabel() {
		UserData userData = UserModule.getInstance().getCurrentUser();
		if (userData != null && mDrawerUserLabel != null) {
			if (userData.getType() == UserData.TYPE_GUEST) {
				mDrawerUserLabel.setText(R.string.cc_guest_label);
				mLogoutLabel.setText(R.string.cc_guest_login);
			} else if (userData.getType() == UserData.TYPE_NORMAL) {
				StringBuilder builder = new StringBuilder();
				if (userData.getUser() != null) {
					builder.append("Zalogowany: "
							+ userData.getUser().getName());
				}
				if (userData.getUserAbonament() != null) {
					String abonamentValue = userData.getUserAbonament()
							.getAbonamentType();
					builder.append("\n" + abonamentValue);
				}
				mDrawerUserLabel.setText(builder.toString());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroy();
	}

	/**
	 * Every step checks for null, so a second call is harmless. The static field is cleared only
	 * while it still points at this view, so tearing down an older drawer does not drop a newer
	 * one.
	 */
	public void destroy() {
		if (mMenuHolder != null) {
			mMenuHolder.removeAllViews();
			mMenuHolder = null;
		}

		if (mLogoutButton != null) {
			mLogoutButton.setOnClickListener(null);
			mLogoutButton = null;
		}

		if (mDrawerUserLabel != null) {
			mDrawerUserLabel = null;
		}

		if (sInstance == this) {
			sInstance = null;
		}
	}
}
