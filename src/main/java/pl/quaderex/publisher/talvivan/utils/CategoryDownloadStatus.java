/*
 * Decides whether locally stored categories are fresh enough to reuse, by comparing the time saved
 * under KEY in SettingsManager with the current time.
 */
package pl.quaderex.publisher.talvivan.utils;

import android.content.Context;

import java.util.Iterator;

import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.talvivan.model.Category;

public class CategoryDownloadStatus {
	public static final String TAG = CategoryDownloadStatus.class.getSimpleName();
	public static final String KEY = TAG + "_last_category_time";
	/**
	 * One day in seconds, 86400, matching diff, which is also in seconds.
	 */
	public static long DAY = 24 * 60 * 60;

	public static boolean shouldUseCached(Context pContext) {
		boolean result = true;
		int size = 0;

		Iterator<Category> categories = Category.findAll(Category.class);
		if (categories != null)
			while (categories.hasNext()) {
				categories.next();
				size++;
			}

		long diff = (System.currentTimeMillis() - SettingsManager.getInstance(pContext).getLongSettings(KEY)) / 1000;

		// With no stored categories there is nothing to reuse; otherwise the cache is reused until
		// more than a day has passed. For example, 3 categories stored 30 hours ago give a diff of
		// 108000, above 86400, so the result is false.
		if (size == 0)
			result = false;

		if (size > 0 && diff > DAY)
			result = false;

		return result;
	}

	public static void setLastCategoryUpdate(Context pContext) {
		SettingsManager.getInstance(pContext).setLongSettings(KEY, System.currentTimeMillis());
	}
}
