/*
 * Drawer row showing an icon and label for a DrawerItem. A click sends analytics for the library
 * and category entries, attaches the row's arrow to the item and posts the item on the event bus.
 * The shelf entry's arrow is also kept in a static field shared by all rows. destroy runs when the
 * view leaves the window.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.library.LibraryActivity;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.util.AnalyticsHandler;

public class DrawerMenuItemView extends DrawerMenuItem{
	protected DrawerItem mDrawerItem;
	/**
	 * The row's arrow; it is attached to the DrawerItem on click and may become the shared shelf
	 * arrow.
	 */
	private View mImageView;
    /**
     * Static, so one shelf arrow is shared by every instance. destroy clears it while it holds
     * this view's arrow.
     */
    private static ImageView MyShelfImage;
	protected ImageView mIconImageView;
	protected TextView mLabelTextView;
	public DrawerMenuItemView(Context context) {
		super(context);
		init(context);
	}

	public DrawerMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawerMenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DrawerMenuItemView(Context context,DrawerItem item) {
		super(context);
		setDrawerItem(item);
		init(context);
	}

	@Override
	protected void init(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.czas_czytania_drawer_item_view, this);
		setOnClickListener(this);
		mIconImageView = (ImageView) findViewById(R.id.cc_drawer_item_icon);
		mLabelTextView = (TextView) findViewById(R.id.cc_drawer_item_label);
		mImageView = findViewById(R.id.cc_drawer_item_arrow);
        if(mDrawerItem!= null && mDrawerItem.getId()== DrawerItem.ID_MY_SHELF)
            setMyShelfImage((ImageView)mImageView);
	}

	public void setDrawerItem(DrawerItem item){
		// A null item is ignored and any earlier item stays. The icon and label views must already
		// have been looked up by init.
		if(item == null) return;
		mDrawerItem = item;
		mIconImageView.setImageResource(item.getIconId());
		mLabelTextView.setText(item.getLabel());
        if(mDrawerItem!= null && mDrawerItem.getId()== DrawerItem.ID_MY_SHELF)
            setMyShelfImage((ImageView)mImageView);
	}
	
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }
    
    @Override
    public void destroy() {
        
        if (mIconImageView != null) {
            mIconImageView = null;
        }
        if (mLabelTextView != null) {
            mLabelTextView = null;
        }
        if (mDrawerItem!=null) {
            mDrawerItem = null;
        }
        // Clears the shared shelf arrow only when it is this row's own, so destroying another row
        // leaves it in place.
        if (MyShelfImage == mImageView) {
            MyShelfImage = null;
        }
    }
	@Override
	public void onClick(View v) {

        // After destroy the item is null, so clicks do nothing.
        if(mDrawerItem!= null){
            if(mDrawerItem.getId() == DrawerItem.ID_LIBRARY)
                AnalyticsHandler.sendAction(getContext(), "menu_rental", "Wypożyczalnia");
            else if(mDrawerItem.getId() == DrawerItem.ID_CATEGORY)
                AnalyticsHandler.sendAction(getContext(), "menu_categories", "Kategorie");

            mDrawerItem.setImageView((ImageView) mImageView);
            notyfy(mDrawerItem);
        }
	}

    public static ImageView getMyShelfImage() {
        return MyShelfImage;
    }

    /**
     * The image is stored even when the user checks fail. It is made visible and passed to
     * LibraryActivity only when the current user is normal, has a subscription with an api id, and
     * the image is not null; otherwise its visibility is left as it was.
     */
    public static void setMyShelfImage(ImageView MyShelfImage) {
        DrawerMenuItemView.MyShelfImage = MyShelfImage;
        UserData u = UserModule.getInstance().getCurrentUser();
        if(u!= null && u.getType() == UserData.TYPE_NORMAL && u.getUserAbonament() != null && u.getUserAbonament().getApiId()!= null && DrawerMenuItemView.MyShelfImage!= null){
            DrawerMenuItemView.MyShelfImage.setVisibility(View.VISIBLE);
            LibraryActivity.setLastImage(DrawerMenuItemView.MyShelfImage);
        }
    }
}
