/*
 * Runs a full-screen EPUB reader. It looks up a library item by the api id in the launching
 * intent, opens that item's local file through Book, and once Book reports it is ready, hands it
 * to BookView with settings read from stored preferences. BookView callbacks drive the page label,
 * the seek bar and the loading overlays, and they restore saved reading progress on the first
 * load. Progress is kept per item type and per user/subscription key, either on the LibraryItem
 * row or in local storage when no row exists. Search and reader-settings screens are started for
 * results: search jumps to a hit, and settings either rebuild the BookView or reapply screen
 * settings in place.
 */
package pl.quaderex.publisher.talvivan.reader;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pl.talvivan.R;
import pl.quaderex.epub.reader.Book;
import pl.quaderex.epub.reader.logic.listeners.BookListener;
import pl.quaderex.epub.renderer.Settings;
import pl.quaderex.epub.renderer.logic.GestureType;
import pl.quaderex.epub.renderer.logic.HTMLUtils;
import pl.quaderex.epub.renderer.logic.listeners.BookViewListener;
import pl.quaderex.epub.renderer.view.BookView;
import pl.quaderex.publisher.talvivan.base.BaseActivity;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.offline.ClickHandler;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;
import pl.quaderex.publisher.talvivan.reader.logic.StorageManager;
import pl.quaderex.publisher.talvivan.reader.model.SearchResult;
import pl.quaderex.publisher.talvivan.settings.SettingsActivity;
import pl.quaderex.publisher.talvivan.utils.FileHandler;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.main.QuadeRexApp;

public class ReaderActivity extends BaseActivity {

	private Book mBook;
	private BookView mBookView;
	private RelativeLayout mMainView;
	private TextView mPageInfoLabel;
	private SeekBar mSeekBar;
	private ProgressBar mLoadingProgress;
	/**
	 * Set from the search result's KEY_HIDE flag; while true, the next back press reopens the
	 * search screen instead of leaving the reader, and clears the flag.
	 */
	private boolean mBackBlock;
	/**
	 * Gates the restore of saved progress to the first onLoadingCompleted after the book is opened
	 * or the view is rebuilt; refreshBookView sets it back to true.
	 */
	private boolean mFirstLoad = true;
	/**
	 * Suffix of the form "_<userApiId>_<abonamentApiId>_" that makes saved progress specific to a
	 * user and subscription, for example "_12_7_" for user 12 with subscription 7, and "_0_0_"
	 * with no current user.
	 */
	private String mUserWithAbonamentId;
	private String mFragmentPath;
	private String mFragmentUrl;
	private String mBookTitle;
	private int mFragmentSourceId;
	private int mId;
	private int mType;
	/**
	 * Request codes checked in onActivityResult: a search result carries a SearchResult, and a
	 * settings result carries the EXTRA_TYPE_TOTAL_RELOAD flag.
	 */
	private static final int REQUEST_CODE_SEARCH = 1;
	private static final int REQUEST_CODE_SETTINGS = 2;
	public static final String EXTRA_TYPE_SOURCE_ID = "extra_type_source_id_fragment";
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TYPE_BOOK_NAME = "extra_type_book_name";
	public static final String TAG = ReaderActivity.class.getSimpleName();
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_TYPE = "extra_type";

	public static final int EXTRA_TYPE_BOOK = 0;
	public static final int EXTRA_TYPE_FRAGMENT = 1;
	/**
	 * Boolean result extra from the settings screen; when it is missing, onActivityResult treats
	 * it as true and rebuilds the whole BookView.
	 */
	public static final String EXTRA_TYPE_TOTAL_RELOAD = TAG + "_extra_type_reload_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the reader is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.czas_czytania_reader);

		Intent intent = getIntent();

		mType = EXTRA_TYPE_BOOK; // default

		mId = intent.getExtras().getInt(EXTRA_ID);

		if (intent != null) {
			mType = intent.getExtras().getInt(EXTRA_TYPE, EXTRA_TYPE_BOOK);
			mBookTitle = intent.getExtras().getString(EXTRA_TYPE_BOOK_NAME);
		}
		// Resets the search term held statically by SearchActivity, so a word searched in an
		// earlier session does not carry into this book.
		SearchActivity.sSearchedWord = null;

		mUserWithAbonamentId = "_0_0_";
		UserData usr = UserModule.getInstance().getCurrentUser();
		if (usr != null) {
			// Either api id falls back to "0" when the user or subscription object is absent, so
			// the key always has both parts.
			final String uID = String.valueOf((usr.getUser() != null ? usr.getUser().getApiId() : "0"));
			final String aID = (usr.getUserAbonament() != null && usr.getUserAbonament().getApiId() != null) ? String
					.valueOf(usr.getUserAbonament().getApiId()) : "0";
			mUserWithAbonamentId = String.format("_%s_%s_", uID, aID);
		}
		mMainView = (RelativeLayout) findViewById(R.id.main_layout);

		mBookView = (BookView) findViewById(R.id.book_view);
		mPageInfoLabel = (TextView) findViewById(R.id.page_info);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		mFirstLoad = true;

		findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(ReaderActivity.this, SettingsActivity.class), 0);
			}
		});
		findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ReaderActivity.this, SearchActivity.class);
				intent.putExtra(getString(R.string.book_key), mBookView.getBookPath());
				intent.putExtra(SearchActivity.BOOK_NAME, mBookTitle);
				startActivityForResult(intent, REQUEST_CODE_SEARCH);
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar arg0) {
				mBookView.goToPage(arg0.getProgress());
			}

			@Override
			public void onStartTrackingTouch(final SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(final SeekBar arg0, int arg1, boolean arg2) {
			}
		});
		// Book opens the file and reports back through this listener; the error toast is posted
		// with runOnUiThread rather than shown directly.
		mBook = new Book(this, new BookListener() {

			@Override
			public void onError(final Exception ex) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ReaderActivity.this, R.string.cc_download_error, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onBookReady(final Book book) {
				// Lays out and renders the book, then records an analytics screen view named with
				// the book title.
				openBook(book);
				EasyTracker easyTracker = EasyTracker.getInstance(ReaderActivity.this);
				easyTracker.set("&cd", "Tre\u015b\u0107 ksi\u0105\u017cki " + mBookTitle);
				easyTracker.send(MapBuilder.createAppView().build());
			}
		});

		// Both branches find the LibraryItem whose api_id matches EXTRA_ID and use the first row,
		// so at least one matching row must exist. Fragments open the fragment file path; books
		// open the full item path and also set the action bar title from the metadata.
		if (mType == EXTRA_TYPE_FRAGMENT) {
			mFragmentUrl = intent.getExtras().getString(EXTRA_URL);
			mFragmentSourceId = intent.getExtras().getInt(EXTRA_TYPE_SOURCE_ID, 1);

			List<LibraryItem> los = LibraryItem.find(LibraryItem.class, " api_id = ? ",
					intent.getExtras().getInt(EXTRA_ID) + "");

			File f = new File(new StorageFileHelper().getPathForItemFragment(los.get(0)));

			mBook.open(f);
		} else if (mType == EXTRA_TYPE_BOOK) {
			List<LibraryItem> los = LibraryItem.find(LibraryItem.class, " api_id = ? ",
					intent.getExtras().getInt(EXTRA_ID) + "");
			File file = new File(new StorageFileHelper().getPathForItem(los.get(0)));
			getActionBar().setTitle(los.get(0).getMetadata().getTitle());
			mBook.open(file);
		}
		updateLabelColor();
		ClickHandler.getInstance(this).setDialogContext(this).incrementAndCheck();
	}
	
	/**
	 * Day mode uses a black label. Night mode uses a gray computed from 255 - contrast, so
	 * contrast 55 gives value 200. Any other mode leaves the current colour unchanged.
	 */
	private void updateLabelColor() {
		final Settings settings = getSettings();
		int value = 255 - settings.contrast;
		String newFontColor = HTMLUtils.convertToHex(value);

		switch (settings.screenMode) {
		    case ReaderSettingsActivity.READER_MODE_DAY:
		        mPageInfoLabel.setTextColor(Color.BLACK);
		        break;
		    case ReaderSettingsActivity.READER_MODE_NIGHT:
		    	mPageInfoLabel.setTextColor(Color.parseColor(newFontColor));
		    	break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK is handled, so a cancelled search or settings screen changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SEARCH) {
				final SearchResult result = data.getParcelableExtra(getString(R.string.search_key));
				mBookView.search(result.chapter, result.position, result.needle);
				mBackBlock = data.getBooleanExtra(SearchActivity.KEY_HIDE, false);
			} else if (requestCode == REQUEST_CODE_SETTINGS) {
				boolean totalReload = data.getBooleanExtra(EXTRA_TYPE_TOTAL_RELOAD, true);
				if (totalReload) {
					refreshBookView();
				} else {
					// Reapplies settings to the existing view without reloading the book, and
					// shows the loading_chapter overlay, which the listener's chapter callbacks
					// hide again.
					final Settings settings = getSettings();
					mBookView.setSettings(settings);
					refreshBackground(settings);
					mBookView.refreshScreenSettings(settings);
					findViewById(R.id.loading_chapter).setVisibility(View.VISIBLE);
				}
				updateLabelColor();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Progress is saved before either branch, so returning to search also keeps the reading
		// position.
		saveProgress(mBookView.getPercent());
		if (mBackBlock) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra(getString(R.string.book_key), mBookView.getBookPath());
			intent.putExtra(SearchActivity.BOOK_NAME, mBookTitle);
			startActivityForResult(intent, REQUEST_CODE_SEARCH);
			mBackBlock = false;
		} else {
			// Removes the book's unpacked working directory; any failure is ignored so that
			// leaving the screen still proceeds.
			try {
				String tmpBookPath = mBook.getUnpacked();
				FileUtils.deleteDirectory(new File(tmpBookPath));
			} catch (Exception ex) {
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBookView != null) {
			mBookView.destroy();
		}
	}

	/**
	 * Progress is saved before the view is destroyed, and mFirstLoad is set so that
	 * onLoadingCompleted on the new view restores it. The new BookView replaces child 0 of
	 * reader_holder. The first post runs once the view is attached and applies the margin layout;
	 * the book is set in a second post, queued behind the layout request.
	 */
	private void refreshBookView() {
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		saveProgress(mBookView.getPercent());
		mFirstLoad = true;
		FrameLayout layout = (FrameLayout) findViewById(R.id.reader_holder);
		layout.removeViewAt(0);
		mBookView.destroy();
		mBookView = null;
		mBookView = new BookView(this, null);
		layout.addView(mBookView, 0);
		mBookView.post(new Runnable() {

			@Override
			public void run() {
				final Settings settings = getSettings();
				mBookView.setSettings(settings);
				refreshBackground(settings);
				mBookView.clearCache(true);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(settings.margin, settings.margin, settings.margin, settings.margin);
				mBookView.setLayoutParams(params);
				mBookView.requestLayout();
				mBookView.post(new Runnable() {

					@Override
					public void run() {
						mBookView.setBook(mBook, mBookViewListener);
						refreshBackground(settings);
					}
				});
			}
		});
	}

	/**
	 * Page info stored on the library item is handed to BookView for books only;
	 * onPageCountCompleted writes that value back after BookView counts pages.
	 */
	private void openBook(final Book book) {
		final Settings settings = getSettings();
		mBookView.setSettings(settings);
		mBookView.setGestureType(GestureType.NATIVE);

		List<LibraryItem> lisList = LibraryItem.find(LibraryItem.class, " api_id = ?", mId + "");
		LibraryItem li = null;
		if (lisList.size() > 0) {
			li = lisList.get(0);
		}

		if (li != null && mType == EXTRA_TYPE_BOOK) {
			String pageInfo = li.getPageInfo();
			mBookView.setPageInfo(pageInfo);
		}

		// Layout changes and setBook run on the UI thread, since onBookReady may be called from
		// elsewhere; setBook is posted after requestLayout, so the margin layout is queued first.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBookView.measure(10, 10);
				mBookView.clearCache(true);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(settings.margin, settings.margin, settings.margin, settings.margin);
				mBookView.setLayoutParams(params);
				mBookView.requestLayout();
				mBookView.post(new Runnable() {

					@Override
					public void run() {
						mBookView.setBook(book, mBookViewListener);
						refreshBackground(settings);
					}
				});
			}
		});
	}

	/**
	 * Builds a new Settings on each call. Contrast comes from SettingsManager, and the other
	 * fields come from StorageManager, using the Settings field defaults as fallbacks; the font
	 * family has no default passed.
	 */
	private Settings getSettings() {
		final StorageManager storageManager = new StorageManager(this);
		final SettingsManager manager = SettingsManager.getInstance(this);
		final Settings settings = new Settings();

		settings.contrast = manager.getContrastProgress();
		settings.fontScale = storageManager.getValue(R.string.settings_font_size, settings.fontScale);
		settings.interline = storageManager.getValue(R.string.settings_interline, settings.interline);
		settings.margin = storageManager.getValue(R.string.settings_margins, settings.margin);
		settings.fontFamily = storageManager.getStringValue(R.string.settings_font_family);
		settings.screenMode = storageManager.getValue(R.string.settings_screen_mode, settings.screenMode);

		return settings;
	}

	private void refreshBackground(final Settings settings) {
		// Mode 1 is a black background. Any other mode uses a gray derived from contrast, matching
		// contrastToColor.
		if (settings.screenMode == ReaderSettingsActivity.READER_MODE_NIGHT) {
			mMainView.setBackgroundColor(Color.BLACK);
			mSeekBar.setBackgroundColor(Color.BLACK);
		} else {
			// For example, contrast 30 gives an opaque gray of 225 on each channel for both the
			// main layout and the seek bar.
			mMainView.setBackgroundColor(contrastToColor(settings.contrast));
			mSeekBar.setBackgroundColor(contrastToColor(settings.contrast));
		}
	}

	/**
	 * BookView reports zero-based pages, so page 0 of 120 sets the seek bar to 1 with max 120 and
	 * formats the label with 1 and 120.
	 */
	private void updatePageInfo(final int page, final int total) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSeekBar.setMax(total);
				mSeekBar.setProgress(page + 1);
				mPageInfoLabel.setText(getString(R.string.page_info_format, page + 1, total));
			}
		});
	}

	/**
	 * Values above 100 are cut to 100. Without a library row, progress goes to local settings
	 * under a key such as "ebook42_12_7_" for book id 42; otherwise it is stored on the row as
	 * book or fragment progress for the current user key.
	 */
	private void saveProgress(float progress) {
		Log.e("Percent to save", String.valueOf(progress));
		if (progress > 100) {
			progress = 100;
		}
		List<LibraryItem> los = LibraryItem.find(LibraryItem.class, " api_id = ? ", String.valueOf(mId));
		if (los.size() < 1) {

			// no library item: keep progress in local settings
			StorageManager storageManager = new StorageManager(this);
			final String itemTypePref = mType == EXTRA_TYPE_BOOK ? "ebook" : "fragment";

			storageManager.saveFloatSettings(itemTypePref + mId + mUserWithAbonamentId, progress);
		} else {
			if (mType == EXTRA_TYPE_BOOK) {
				los.get(0).setProgress(progress, mUserWithAbonamentId);
			} else {
				los.get(0).setFragmentProgress(progress, mUserWithAbonamentId);
			}
			los.get(0).save();
		}
	}

	/**
	 * Reads progress from the same place and under the same key that saveProgress uses, returning
	 * 0 when nothing is stored locally.
	 */
	private float getProgress() {
		float progress = 0f;

		List<LibraryItem> los = LibraryItem.find(LibraryItem.class, " api_id = ? ", String.valueOf(mId));
		if (los.size() < 1) {
			StorageManager storageManager = new StorageManager(this);
			final String itemTypePref = mType == EXTRA_TYPE_BOOK ? "ebook" : "fragment";

			progress = storageManager.getFloatValue(itemTypePref + mId + mUserWithAbonamentId, 0f);
		} else {
			if (mType == EXTRA_TYPE_BOOK) {
				progress = los.get(0).getProgress(mUserWithAbonamentId);
			} else {
				progress = los.get(0).getFragmentProgress(mUserWithAbonamentId);
			}
		}
		return progress;
	}

	/**
	 * Search opens only when the book is not empty, and both search and settings save progress
	 * first. Those two items then fall to the default branch and return the superclass result,
	 * while home runs the back-press logic and returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.cc_reader_search) {
			if(!mBookView.isEmptyBook()){
			saveProgress(mBookView.getPercent());
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra(getString(R.string.book_key), mBookView.getBookPath());
			intent.putExtra(SearchActivity.BOOK_NAME, mBookTitle);

			startActivityForResult(intent, REQUEST_CODE_SEARCH);
			}
		}
		if (item.getItemId() == R.id.cc_reader_settings) {
			saveProgress(mBookView.getPercent());
			Intent launchSettings = new Intent(ReaderActivity.this, ReaderSettingsActivity.class);
			startActivityForResult(launchSettings, REQUEST_CODE_SETTINGS);

		}
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cc_reader_menu, menu);
		return true;
	}

	private void downloadFile(String url) {
		LoadTaskLoadingData ltld = new LoadTaskLoadingData();
		ltld.execute(new Object[] {});
	}

	public boolean downloadFile(String url, String dest_file_path, int type) {
		return false;
	}

	/**
	 * doInBackground runs the three-argument downloadFile off the UI thread; onPostExecute then
	 * opens the file at mFragmentPath under the app directory, whatever the result was.
	 */
	public class LoadTaskLoadingData extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {

			mBook.open(new File(FileHandler.getAppFilePath(QuadeRexApp.getContext(), mFragmentPath)));

		}

		@Override
		protected Object doInBackground(Object... params) {

			return downloadFile(mFragmentUrl,
					new File(FileHandler.getAppFilePath(QuadeRexApp.getContext(), mFragmentPath)).getAbsolutePath(),
					mFragmentSourceId);
		}
	}

	String dest_file_path = "dwnloaded_filee.epub";
	private final BookViewListener mBookViewListener = new BookViewListener() {

		@Override
		public void onLoadingCompleted() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Later completions, such as those after chapter loads, do not move the reader
					// back to the saved position.
					if (mFirstLoad) {
						float progress = getProgress();
						mBookView.setPercent(progress);
						findViewById(R.id.loading_view).setVisibility(View.GONE);
						mFirstLoad = false;
					}
				}
			});
		}

		@Override
		public void onPageInfo(final int page, final int total) {
			updatePageInfo(page, total);
		}

		@Override
		public void onError(Exception ex) {
			ex.printStackTrace();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ReaderActivity.this, R.string.cc_download_error, Toast.LENGTH_LONG).show();
				}
			});
		}

		// Page info is saved only for books, on the first row matching mId, so that later opens
		// can pass it to setPageInfo.
		@Override
		public void onPageCountCompleted(String pageInfo) {
			if (mType == EXTRA_TYPE_BOOK) {
				List<LibraryItem> lis = LibraryItem.find(LibraryItem.class, " api_id = ?", mId + "");
				LibraryItem li = lis.get(0);
				li.beforeSaved();
				li.setPageInfo(pageInfo);
				li.save();
			}
		}

		@Override
		public void onProgress(final int progress, final int max) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mLoadingProgress.setMax(max);
					mLoadingProgress.setProgress(progress);
				}
			});
		}

		// Toggles the seek bar between visible and gone; the change is posted to the seek bar's
		// queue.
		@Override
		public void onCenterTap() {
			Log.e("CenterTap", "CenterTap");
			if (mSeekBar.getVisibility() == View.VISIBLE) {
				mSeekBar.post(new Runnable() {

					@Override
					public void run() {
						mSeekBar.setVisibility(View.GONE);
					}
				});
			} else {
				mSeekBar.post(new Runnable() {

					@Override
					public void run() {
						mSeekBar.setVisibility(View.VISIBLE);
					}
				});
			}

		}

		@Override
		public void onBeginLoadingChapter() {
			findViewById(R.id.loading_chapter).setVisibility(View.VISIBLE);
		}

		// Swaps the chapter-loading overlay for the freeze overlay, which stays up until
		// onEndChapterFreeze hides both.
		@Override
		public void onEndLoadingChapter() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.loading_chapter).setVisibility(View.GONE);
					findViewById(R.id.loading_chapter_freeze).setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onEndChapterFreeze() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.loading_chapter_freeze).setVisibility(View.GONE);
					findViewById(R.id.loading_chapter).setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * Gives an opaque gray from the inverted contrast. For example, contrast 55 gives
	 * rgb(200,200,200); masking keeps 0xC8C8C8, which is formatted as "#FFC8C8C8" and parsed back.
	 */
	private static int contrastToColor(final int contrast) {
		final int value = 255 - contrast;
		return Color.parseColor("#FF" + String.format("%06X", (0xFFFFFF & Color.rgb(value, value, value))));
	}

}
