/*
 * Plain data for one navigation drawer entry: its id constant, icon resource, label, category type
 * and, once clicked, the arrow image of the view that showed it.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.widget.ImageView;

public class DrawerItem {

	/**
	 * Values for the id field; DrawerMenuItemView compares against them to pick the shelf arrow
	 * and the analytics actions.
	 */
	public static final int ID_MY_SHELF = 0;
	public static final int ID_LIBRARY = 1;
	public static final int ID_FREE = 2;
	public static final int ID_CATEGORY = 3;
	public static final int ID_TUTORIAL = 4;
	public static final int ID_SETTINGS = 5;
	public static final int ID_LOGOUT = 6;

	private int mId;
	private int mIconId;
	private String mLabel;
	private int categoryType;
    private ImageView imageView;

    public DrawerItem() {

    }

	public DrawerItem(int id, int categoryType, int iconId, String label) {
		setId(id);
		setIconId(iconId);
		setLabel(label);
		setCategoryType(categoryType);
	}

	/**
	 * Items without categories get category type -1.
	 */
	public DrawerItem(int id, int iconId, String label) {
		this(id, -1, iconId, label);
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getIconId() {
		return mIconId;
	}

	public void setIconId(int iconId) {
		this.mIconId = iconId;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
