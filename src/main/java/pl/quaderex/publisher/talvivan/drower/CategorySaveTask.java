package pl.quaderex.publisher.talvivan.drower;

import android.os.AsyncTask;

import pl.quaderex.publisher.talvivan.model.Category;

/**
 * Class made for saving new categories to the base.
 */
public class CategorySaveTask extends AsyncTask{

    private final Category mCategory;

    /**
     * Constructor
     * @param cat the category
     */
    public CategorySaveTask(final Category cat){
        mCategory = cat;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        try {
            // The category is stored as "full" because the drawer finds and deletes cached
            // categories by that value. Save errors are only printed.
            mCategory.setFull(Category.VALUE_FULL);
            mCategory.save();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
