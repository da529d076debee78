/*
 * Counts user clicks made while offline in one persisted ClickCounter row. Once the count reaches
 * the current user's limit, it deletes every Category row and shows a logout dialog. A single
 * shared instance is created on the first getInstance call, and clicks made while connected reset
 * the counter instead.
 */
package pl.quaderex.publisher.talvivan.offline;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.util.List;

import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.login.AutoLoginHelper;
import pl.quaderex.publisher.talvivan.model.Category;
import pl.quaderex.publisher.talvivan.model.ClickCounter;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.main.QuadeRexApp;

public class ClickHandler {

	private ClickCounter mClickCounter;

	private static ClickHandler sInstance;

	private static Context sContext;

	private final int count = 0;
	private final int MAX = 3;

	private Context mDialogContext;

	private ClickHandler(Context context) {
		sContext = context;
		try {
			// A query failure is swallowed and treated like an empty result, so a fresh counter is
			// created and saved.
			List<ClickCounter> list = ClickCounter.find(ClickCounter.class, " ownidentity = ? ", "1");
			if (list.size() > 0) {
				mClickCounter = list.get(0);
			}
		} catch (SQLiteException e) { }
		if (mClickCounter == null) {
			mClickCounter = new ClickCounter();
			mClickCounter.save();
		}
	}

	public static synchronized ClickHandler getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ClickHandler(context);
		}
		return sInstance;
	}

	public void incrementAndCheck() {
		if (!QuadeRexApp.isConnection()) {
			mClickCounter.increment();
			check();
		} else {
			reset();
		}
	}

	public void reset() {
		mClickCounter.reset();
	}

	private void check() {
		UserData currentUser = UserModule.getInstance().getCurrentUser();
		if (currentUser != null) {
			// With no User stored, getMaxClicks is 0, so the first offline click already reaches
			// this branch.
			if (mClickCounter.getClicks() >= currentUser.getMaxClicks()) {
				Category.deleteAll(Category.class);
				showDialog();
			}
		}
	}

	private void showDialog() {
		// The dialog appears only after setDialogContext has supplied a context; the categories
		// are deleted either way.
		if (mDialogContext != null) {
			AutoLoginHelper.showLogoutDialog(mDialogContext);
		}
	}

	public ClickHandler setDialogContext(Context context) {
		this.mDialogContext = context;
		return this;
	}
}
