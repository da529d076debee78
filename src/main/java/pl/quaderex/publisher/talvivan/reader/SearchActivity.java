/*
 * Searches the text of an opened EPUB book for a phrase and lets the user pick a hit to send back
 * to the caller. prepare checks the phrase length and opens the book; when it is ready, search
 * starts SearchTask on the UI thread. The task scans each spine file in the background, builds a
 * plain-text snippet around each case-insensitive match and publishes progress per file, and
 * onPostExecute fills the list. sSearchedWord is static, so a newly created instance repeats the
 * last search. Choosing a row finishes the activity with that SearchResult and KEY_HIDE.
 */
package pl.quaderex.publisher.talvivan.reader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import pl.talvivan.R;
import pl.quaderex.epub.reader.Book;
import pl.quaderex.epub.reader.logic.listeners.BookListener;
import pl.quaderex.epub.reader.model.opf.Itemref;
import pl.quaderex.publisher.talvivan.base.BaseActivity;
import pl.quaderex.publisher.talvivan.reader.logic.SearchListAdapter;
import pl.quaderex.publisher.talvivan.reader.model.SearchResult;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static, so it outlives the activity instance; search sets it and onCreate uses it to rerun
	 * the last query.
	 */
	public static String sSearchedWord = null;

	private ListView mList;
	private TextView mNeedle;
	private String mBookPath;
	private String mBookTitle;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private View mLoadingPanel;

	public static final String BOOK_NAME = SearchActivity.class.getSimpleName() + "_bookTitle";
	public static final String KEY_HIDE = SearchActivity.class.getSimpleName() + "_hide";

	private class SearchTask extends AsyncTask<Object, Integer, List<SearchResult>> {

		/**
		 * Number of spaces after which moveLeft and moveRight stop widening the snippet.
		 */
		private static final int MAX_SPACES = 10;

		@Override
		protected List<SearchResult> doInBackground(Object... params) {
			int addAtLeft;
			int addAtRight;

			final Book book = (Book) params[0];
			// Lowercasing does not affect matching, which ignores case, and the stored match text
			// is taken from the file with its own case.
			final String needle = mNeedle.getText().toString().toLowerCase(Locale.getDefault());

			final List<SearchResult> result = new ArrayList<SearchResult>();

			int currentFile = 0;

			final int count = book.opf.spine.items.size();

			for (final Itemref item : book.opf.spine.items) {
				int index = 0, lastIndex = 0;

				try {
					final File epubFile = book.getFileByItemref(item);
					String fileContents = FileUtils.readFileToString(epubFile);

					// Soft hyphens are removed, both as the entity and as the raw character, so a
					// word split by them still matches; offsets then refer to the cleaned text.
					fileContents = fileContents.replaceAll("&shy;", "");
					fileContents = fileContents.replaceAll(String.valueOf('\u00AD'), "");

					if (StringUtils.containsIgnoreCase(fileContents, needle)) {
						// Each search starts at the end of the previous match, so hits never
						// overlap: "aa" in "aaaa" is found at 0 and 2 only.
						while (index > -1 && lastIndex < fileContents.length()) {
							index = StringUtils.indexOfIgnoreCase(fileContents, needle, lastIndex);

							if (index < 0) {
								break;
							}

							lastIndex = index + needle.length();

							// When the file holds both "<?" and "?>", matches starting before the
							// first "?>" are skipped, keeping hits inside a leading <?...?> block
							// out of the results.
							final boolean containsNonTreeFragment = fileContents.contains("<?")
									&& fileContents.contains("?>");

							if (containsNonTreeFragment) {
								int closeIndex = fileContents.indexOf("?>");

								if (index < closeIndex) {
									continue;
								}
							}

							addAtLeft = moveLeft(index, fileContents);
							addAtRight = moveRight(index, fileContents);
							String result100 = StringUtils.substring(fileContents, addAtLeft, addAtRight);

							// A snippet holding '>' but no '<' has been cut inside a tag:
							// "p>Hello" becomes "<p>Hello" so Html.fromHtml reads it as markup,
							// while a leading '>' left by moveLeft is simply dropped.
							if (result100.indexOf('>') != -1 && result100.indexOf('<') == -1) {
								if (result100.charAt(0) == '>') {
									result100 = result100.substring(1);
								} else
									result100 = '<' + result100;
							}

							String htmlRemovedText = Html.fromHtml(result100).toString();

							int htmlLength = htmlRemovedText.length();
							final int MAX_STRING_LENGTH = 200;

							// A snippet that is empty after tag stripping adds no result; longer
							// ones are cut to 200 characters.
							if (htmlLength > 0) {
								if (htmlLength > MAX_STRING_LENGTH)
									htmlRemovedText = htmlRemovedText.substring(0, MAX_STRING_LENGTH);

								// Records the spine position, the offset in the cleaned text, the
								// matched text as written in the file, and the snippet.
								SearchResult sResult = new SearchResult(currentFile, index, fileContents.substring(
										index, needle.length() + index), htmlRemovedText);

								result.add(sResult);
							}

						}

					}

				} catch (IOException e) {
					// A file that cannot be read adds no results, but its progress is still
					// published.
					e.printStackTrace();
				}
				// Published before the increment, so values[1] is the 0-based index of the file
				// just scanned and values[0] the total.
				publishProgress(count, currentFile);
				currentFile++;

			}

			return result;

		}

		/**
		 * Scans back at most 100 characters from the match. The start moves just past each space
		 * found, stops on a '>' kept as the first character, or stops after ten spaces; with
		 * neither found it stays 0.
		 */
		private int moveLeft(int index, String content) {

			int spaces = 0;
			int startHere = 0;

			for (int i = index; i >= index - 100 && i >= 0; i--) {

				char c = content.charAt(i);

				if (c == ' ') {
					spaces++;
					startHere = i + 1;
				}
				if (c == '>') {
					startHere = i;
					break;

				}
				if (spaces >= MAX_SPACES) {
					break;
				}
			}

			return startHere;
		}

		/**
		 * Scans forward at most 100 characters. The end, which is exclusive, moves to each space
		 * found and stops at '<' or after ten spaces.
		 */
		private int moveRight(int index, String content) {

			int spaces = 0;
			int startHere = 0;

			for (int i = index; i < index + 100 && i < content.length(); i++) {

				char c = content.charAt(i);

				if (c == ' ') {
					spaces++;
					startHere = i;
				}

				if (c == '<') {
					startHere = i;
					break;

				}
				if (spaces >= MAX_SPACES) {
					break;
				}
			}

			// With no space or '<' in range, the end falls back to the match start.
			if (startHere == 0) {
				startHere = index;
			}
			return startHere;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgress.setMax(values[0]);
			mProgress.setProgress(values[1]);
			mProgressText.setText(getString(R.string.page_info_format, values[1], values[0]));

		}

		@Override
		protected void onPreExecute() {
			mLoadingPanel.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<SearchResult> result) {
			// The adapter is set even for an empty list, which replaces any earlier results.
			SearchListAdapter adapter = new SearchListAdapter(SearchActivity.this, R.layout.czas_czytania_search_row,
					result);
			if (result.isEmpty()) {
				showNoResultToast();
			}
			mLoadingPanel.setVisibility(View.GONE);
			mList.setAdapter(adapter);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czas_czytania_search_activity);
		mLoadingPanel = findViewById(R.id.search_loading_panel);
		mProgress = (ProgressBar) findViewById(R.id.search_loading_progress);
		mProgressText = (TextView) findViewById(R.id.search_loading_progress_text);
		mList = (ListView) findViewById(R.id.search_list);
		mNeedle = (TextView) findViewById(R.id.search_box);
		mBookPath = getIntent().getStringExtra(getString(R.string.book_key));
		mBookTitle = getIntent().getStringExtra(BOOK_NAME);
		if (mBookTitle != null) {
			getActionBar().setTitle(mBookTitle);
		}
		mList.setOnItemClickListener(this);
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideSoftInput();
				prepare();
			}
		});

		/* Przywrocenie stanu */
		if (sSearchedWord != null) {
			mNeedle.setText(sSearchedWord);
			prepare();
		}
	}

	protected void hideSoftInput() {
		EditText mFilterEditText = (EditText) findViewById(R.id.search_box);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFilterEditText.getWindowToken(), 0);
	}

	public void showNoResultToast() {
		Toast.makeText(this, getString(R.string.cc_no_positions_in_category), Toast.LENGTH_SHORT).show();
	}

	private void prepare() {
		// The phrase needs at least three characters.
		if (mNeedle.getText().length() <= 2) {
			Toast.makeText(this, R.string.search_phrase_to_short, Toast.LENGTH_LONG).show();
		} else {
			// onError shows its toast through runOnUiThread; search posts the task start the same
			// way, since an AsyncTask must be started on the UI thread.
			Book book = new Book(this, new BookListener() {

				@Override
				public void onError(Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(SearchActivity.this, R.string.cc_download_error, Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onBookReady(Book book) {
					search(book);
				}
			});
			book.open(new File(mBookPath));

		}
	}

	private void search(final Book book) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				EasyTracker tracker = EasyTracker.getInstance(SearchActivity.this);
				tracker.set("&cd", "Wyniki wyszukiwania w treści");
				tracker.send(MapBuilder.createAppView().build());
				new SearchTask().execute(book);
			}
		});

		// Kept so that a new instance of this activity can restore and rerun the query.
		sSearchedWord = mNeedle.getText().toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The chosen result goes back under the search_key extra, and KEY_HIDE is always true.
		SearchResult choosedResult = (SearchResult) parent.getItemAtPosition(position);

		Intent intent = new Intent();

		intent.putExtra(getString(R.string.search_key), choosedResult);
		intent.putExtra(KEY_HIDE, true);
		setResult(RESULT_OK, intent);
		finish();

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
}
