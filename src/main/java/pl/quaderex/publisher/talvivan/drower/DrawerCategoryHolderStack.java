/*
 * Keeps one category holder layout per category type in a static map shared by all callers; add
 * replaces any earlier holder for the same type, and get returns null for a type never added.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.widget.LinearLayout;

import java.util.HashMap;

public class DrawerCategoryHolderStack {

    public static void add(int categoryType, LinearLayout drawerCategoryHolder) {

        mLayouts.put(categoryType, drawerCategoryHolder);
    }

    static HashMap<Integer, LinearLayout> mLayouts = new HashMap<Integer, LinearLayout>();

    public static LinearLayout get(int categoryType) {
        return mLayouts.get(categoryType);
    }
}
