/*
 * Shows one library item's details and runs its rent, return, read, download, delete and fragment
 * actions. onCreateView reads the item ids from the hosting activity's intent and calls getItem.
 * getItem fetches the item from the server on a background task, merges it with a matching local
 * database row, and falls back to the local row when the server returns nothing. refreshView then
 * fills in the cover and text and decides which buttons show, from the item's free, rented,
 * subscription, queue and download state. Most button actions end by calling getItem again so the
 * view is rebuilt, and mLibraryItem and mItemId are the shared state that the background callbacks
 * read, replace and clear.
 */
package pl.quaderex.publisher.talvivan.details;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.base.LoadAsyncTask;
import pl.quaderex.publisher.talvivan.dao.ContentModule;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.dao.gson.GsonHelper;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.download.FragmentDownloadTask;
import pl.quaderex.publisher.talvivan.download.IFragmentDownloadListener;
import pl.quaderex.publisher.talvivan.download.booklet.BookletUtils;
import pl.quaderex.publisher.talvivan.library.LibraryActivity;
import pl.quaderex.publisher.talvivan.model.ContentSource;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.model.UserAbonament;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.offline.BackgroundAsyncTask;
import pl.quaderex.publisher.talvivan.offline.DownloadQueue;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;
import pl.quaderex.publisher.talvivan.reader.ReaderActivity;
import pl.quaderex.publisher.talvivan.secure.TimeSecurity;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.util.AnalyticsHandler;

import retrofit.client.Response;

/**
 * Serves as the click listener for all five detail buttons and as the listener that
 * FragmentDownloadTask reports back to once the item's fragment content has been fetched.
 */
public class ItemDetailsFragment extends Fragment implements View.OnClickListener, IFragmentDownloadListener {

    public static final String TAG = ItemDetailsFragment.class.getName();

    /**
     * First element of the Integer array given to GetDataTask; it makes doInBackground call
     * ContentModule.rentItem.
     */
    public static final int ACTION_RENT = 1;

    /**
     * First element of the Integer array given to GetDataTask; it makes doInBackground call
     * ContentModule.returnItem.
     */
    public static final int ACTION_RETURN = 2;

    /**
     * Duration in milliseconds of the cross-fade that refreshView runs between the placeholder and
     * the details scroll view.
     */
    private final long mAnimTime = 1000;

    /**
     * Layout holding the details; refreshView re-lays it out after it changes button visibility.
     */
    private LinearLayout mViewHolder;

    /**
     * Shown while the item loads; refreshView fades it out on the first pass and sets it to GONE
     * when the fade ends.
     */
    private View mPlaceHolder;

    private View mScroll;

    private ImageView mCoverImageView;

    private TextView mTitleTextView;

    private TextView mAuthorTextView;

    private TextView mPublisherTextView;

    private TextView mDescriptionTextView;

    private View mProgressBar;

    private Button mFragmentButton;

    private Button mActionButton;

    private Button mDownloadButton;

    private Button mReturnButton;

    private ImageButton mDeleteButton;

    /**
     * Builds the file and unzip-directory paths used when reading, deleting and returning an item.
     */
    private final StorageFileHelper mFileHelper = new StorageFileHelper();

    /**
     * The item on screen. It stays null until getItem's result arrives, and the rent and return
     * callbacks set it back to null so that the following getItem takes the server copy. Every
     * click is ignored while it is null.
     */
    private LibraryItem mLibraryItem;

    /**
     * Taken from the "real_db_id" extra. getItem uses it as the api_id value in its local database
     * queries, and -1, set when the extra is missing or after a rent or return, skips those
     * queries.
     */
    private long mItemId;

    private View mView;

    TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }
    };

    protected static SSLSocketFactory sf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the view that onCreateView returns.
        View v = inflater.inflate(R.layout.czas_czytania_detail_item_view, container, false);
        mView = v;
        mPlaceHolder = v.findViewById(R.id.item_storage);
        mScroll = v.findViewById(R.id.item_scroll_detail_holder);
        // The details stay hidden, and transparent from the setAlpha below, until refreshView
        // first runs; refreshView tests for GONE so the fade-in happens only once.
        mScroll.setVisibility(View.GONE);
        Intent intent = getActivity().getIntent();
        // Both extras fall back to -1 when absent; realId is read as an int and widened to long.
        int id = -1;
        long realId = -1;
        if (intent != null) {
            id = intent.getExtras().getInt("id", -1);
            realId = intent.getExtras().getInt("real_db_id", -1);
        }
        mItemId = realId;
        mViewHolder = (LinearLayout) v.findViewById(R.id.detail_view_holder);
        mCoverImageView = (ImageView) v.findViewById(R.id.cc_cover_image);
        mTitleTextView = (TextView) v.findViewById(R.id.cc_list_row_title);
        mAuthorTextView = (TextView) v.findViewById(R.id.cc_list_row_author);
        mPublisherTextView = (TextView) v.findViewById(R.id.cc_list_row_publisher);
        mProgressBar = v.findViewById(R.id.progress_holder_item);

        mFragmentButton = (Button) v.findViewById(R.id.cc_details_fragment_btn);
        mFragmentButton.setOnClickListener(this);

        mActionButton = (Button) v.findViewById(R.id.cc_details_action_btn);
        mActionButton.setOnClickListener(this);
        mDeleteButton = (ImageButton) v.findViewById(R.id.cc_details_delete_btn);
        mDeleteButton.setOnClickListener(this);
        mReturnButton = (Button) v.findViewById(R.id.cc_details_return_btn);
        mReturnButton.setOnClickListener(this);
        mDownloadButton = (Button) v.findViewById(R.id.cc_details_download_btn);
        mDownloadButton.setOnClickListener(this);
        mDescriptionTextView = (TextView) v.findViewById(R.id.cc_item_desc);

        mScroll.setAlpha(0);

        // Loading starts only for a positive server id. With 0 or -1, mLibraryItem stays null, the
        // placeholder remains and every button click is ignored.
        if (id > 0)
            getItem(null, id);
        return v;
    }

    /**
     * Refresh item details view.
     */
    public void refreshView() {
        // An answer that comes after the screen was left finds no views to show it in.
        if (!isAdded()) {
            return;
        }
        // After this branch the scroll view is VISIBLE, so later refreshes skip the fade.
        if (mScroll.getVisibility() == View.GONE) {
            mScroll.setVisibility(View.VISIBLE);
            mScroll.animate().alpha(1).setDuration(mAnimTime);

            // The placeholder is set to GONE only at the end of its fade, so it stops taking
            // layout space without vanishing abruptly.
            mPlaceHolder.animate().alpha(0).setDuration(mAnimTime).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mPlaceHolder.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
        // With no item loaded, nothing below runs and the buttons keep whatever state they had.
        if (mLibraryItem != null) {
            mProgressBar.setVisibility(View.GONE);
            // Resets the download button and the default visibilities first, because this view is
            // refreshed many times (after loading, downloads, rent, return and delete) and the
            // branches below only change some of them.
            mDownloadButton.setEnabled(true);
            mDownloadButton.setText(R.string.cc_details_action_download_btn);
            mDownloadButton.setVisibility(View.GONE); // default
            mActionButton.setVisibility(View.VISIBLE); // default
            mDeleteButton.setVisibility(View.VISIBLE); // default
            Picasso.with(getActivity()).load(mLibraryItem.getCoverUrl()).placeholder(R.drawable.cc_ic_cover_placeholder)
                    .into(mCoverImageView);
            mTitleTextView.setText(mLibraryItem.getMetadata().getTitle());
            mAuthorTextView.setText(mLibraryItem.getMetadata().getAuthor());
            mPublisherTextView.setText(String.format(getString(R.string.cc_details_publisher), mLibraryItem
                    .getMetadata().getPublisher()));

            // For ordinary items, a file at the item's storage path counts as on disc; for
            // booklets the BookletUtils result replaces that check.
            String filePath = new StorageFileHelper().getPathForItem(mLibraryItem);
            boolean downloadedOnDisc = new File(filePath).exists();
            if(LibraryItem.isBooklet(mLibraryItem)){
                downloadedOnDisc = BookletUtils.withTalviVanFix(mLibraryItem.getApiId(),mLibraryItem.getIsFree());
            }

            mDescriptionTextView.setText(mLibraryItem.getMetadata().getDescription());

            boolean isDownloadedContent = false;

            // Content counts as downloaded only when the database flag and the disc check both
            // agree, so a flagged item whose file was removed offers the download button again.
            if (mLibraryItem.isDownloaded() && downloadedOnDisc) {
                isDownloadedContent = true;
            }

            Log.e(TAG, String.format("item:%s is downloaded:%b ", mLibraryItem.getApiId(), isDownloadedContent));

            if (!isDownloadedContent) {
                mDeleteButton.setVisibility(View.GONE);
            }

            // Together with checkIsCurrent this separates an item waiting in the download queue
            // from the one being downloaded now.
            boolean inQueue = DownloadQueue.getInstance().inQueue(mLibraryItem.getApiId()); /** is in queue ?*/
            Log.e("queueRolling", String.valueOf(inQueue));

            // Branch order: free items first, then items with a positive rentedTill, then the
            // rest, which are split by subscription rights.
            if (mLibraryItem.getIsFree()) {
                if (isDownloadedContent) {
                    mReturnButton.setVisibility(View.GONE);
                    mActionButton.setText(R.string.cc_details_read);
                } else {
                    mDownloadButton.setVisibility(View.VISIBLE);
                    // Example: a free item that is not on disc and is queued behind another
                    // download shows the queue label, disabled. If it is the current download, it
                    // shows the download label, disabled, with the progress bar. If it is not
                    // queued, the button stays enabled with the default label.
                    if (inQueue && !DownloadQueue.getInstance().checkIsCurrent(mLibraryItem.getApiId())) {
                        mDownloadButton.setText(R.string.cc_detail_download_queue);
                        mDownloadButton.setEnabled(false);
                    }
                    if (inQueue && DownloadQueue.getInstance().checkIsCurrent(mLibraryItem.getApiId())) {
                        mDownloadButton.setText(R.string.cc_detail_download);
                        mDownloadButton.setEnabled(false);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mReturnButton.setVisibility(View.GONE);
                    mActionButton.setText(R.string.cc_details_read);
                    mActionButton.setVisibility(View.GONE);
                }
            } else if (mLibraryItem.getRentedTill() > 0) {
                mReturnButton.setText(R.string.cc_details_return);
                mActionButton.setText(R.string.cc_details_read);
                mReturnButton.setVisibility(View.VISIBLE);
                if (isDownloadedContent) {
                    mDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    mActionButton.setVisibility(View.GONE);
                    mDownloadButton.setVisibility(View.VISIBLE);
                    if (inQueue && !DownloadQueue.getInstance().checkIsCurrent(mLibraryItem.getApiId())) {
                        mDownloadButton.setText(R.string.cc_detail_download_queue);
                        mDownloadButton.setEnabled(false);
                    } else if (inQueue) {
                        mDownloadButton.setText(R.string.cc_detail_download);
                        mDownloadButton.setEnabled(false);
                    }
                    // In this branch the progress bar shows for any queued item, not only the
                    // current one.
                    if (inQueue)
                        mProgressBar.setVisibility(View.VISIBLE);

                }
            } else if (mLibraryItem.getRentedTill() <= 0) {
                /*
                 *  Jeśli item nie jest wypożyczony w jakimkolwiek cyklu tzn. mam możliwość jego wypożyczenia.
                 */
                if (mLibraryItem.getAbonament()) {
                    /*
                     * Mam na niego uprawnienia w ramach abonamentu, pozostaje tylko go wypożyczyć.
                     */
                    mActionButton.setText(R.string.cc_details_rent);
                    mReturnButton.setVisibility(View.GONE);
                    mActionButton.setVisibility(View.VISIBLE);
                    mDownloadButton.setVisibility(View.GONE);

                } else {
                    /*
                     * Nie mam uprawnień w abonamencie zostaje mi tylko czytanie - jeśli mam co czytać.
                     */
                	
                	if (isDownloadedContent) {
                        mReturnButton.setVisibility(View.GONE);
                        mActionButton.setText(R.string.cc_details_read);
                        
                    } else {
                    	mReturnButton.setVisibility(View.GONE);
                    	mActionButton.setVisibility(View.GONE);
                    	mDownloadButton.setVisibility(View.VISIBLE);
                    	if (inQueue && !DownloadQueue.getInstance().checkIsCurrent(mLibraryItem.getApiId())) {
                            mDownloadButton.setText(R.string.cc_detail_download_queue);
                            mDownloadButton.setEnabled(false);
                        } else if (inQueue) {
                            mDownloadButton.setText(R.string.cc_detail_download);
                            mDownloadButton.setEnabled(false);
                        }
                        if (inQueue && mProgressBar != null){
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        
                    }
                }

            } else {
                mReturnButton.setVisibility(View.GONE);
            }

            // An item with no content URL and no booklet id above zero has nothing to download, so
            // the button is hidden whatever the branches above chose. A null booklet id counts the
            // same as 0.
            if (mDownloadButton != null
                    && mLibraryItem.getContentSource().getContentUrl() == null
                    && (mLibraryItem.getContentSource().getBookletId() == null || mLibraryItem.getContentSource()
                    .getBookletId() <= 0)) {
                mDownloadButton.setVisibility(View.GONE); // default
            }

            /** hide return button when not allowed to give back */
            UserData current = UserModule.getInstance().getCurrentUser();
            // For a user with a subscription object, the return button stays only when that
            // subscription has an api id and canGiveBack is true; a subscription with a null api
            // id also hides it. Users without a subscription object keep the button.
            if (mReturnButton.getVisibility() == View.VISIBLE && current != null
                    && current.getUserAbonament() != null) {
                boolean hideForAbonament = true;
                if (current.getUserAbonament().getApiId() != null) {
                    if (current.getUserAbonament().getCanGiveBack())
                        hideForAbonament = false;
                    else
                        hideForAbonament = true;
                }
                if (hideForAbonament) {
                    mReturnButton.setVisibility(View.GONE);
                }
            }

            // The fragment button shows only when the item has a fragment source with a content
            // URL.
            mFragmentButton.setVisibility((mLibraryItem.getFragmenttSource() != null)
                    && (mLibraryItem.getFragmenttSource().getContentUrl() != null) ? View.VISIBLE : View.GONE);

            // Visibility and text changes above alter sizes, so the holder is re-measured and
            // redrawn.
            mViewHolder.requestLayout();
            mViewHolder.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        // Every action needs a loaded item; clicks that come before getItem's result are ignored.
        if(mLibraryItem!=null){
        	if(isAdded() && null != mLibraryItem){
        		
        		// Each click on a loaded item is logged as "book_content", in addition to the
        		// action's own event below.
        		AnalyticsHandler.sendAction(getActivity(), "book_content", mLibraryItem.getApiId()+" "+mLibraryItem.getMetadata().getTitle());
        		
        	}
        	
            switch (v.getId()) {
                case R.id.cc_details_fragment_btn:
                	
                	 // The break is inside the isAdded check, so only an attached fragment stops
                	 // here when offline.
                	 if(!QuadeRexApp.isConnection()){
                     	
                         if(isAdded()){
                         	Toast.makeText(getActivity(), R.string.no_connection_short, Toast.LENGTH_SHORT).show();
                         	
                         break;
                         
                         }
                     }
                	
                	AnalyticsHandler.sendAction(getActivity(), "book_fragment", mLibraryItem.getApiId()+" "+mLibraryItem.getMetadata().getTitle());
                    // The task reports back through onFragmentDownloadComplete or
                    // onFragmentDownloadError on this fragment.
                    new FragmentDownloadTask(getActivity(), mLibraryItem, this).execute();
                    break;
                case R.id.cc_details_return_btn: {
                	
                	if(!QuadeRexApp.isConnection()){
                    	
                        if(isAdded()){
                        	Toast.makeText(getActivity(), R.string.no_connection_short, Toast.LENGTH_SHORT).show();
                        	
                        break;
                        
                        }
                    }
                	if(isAdded() && null != mLibraryItem){
                		
                		AnalyticsHandler.sendAction(getActivity(), "book_return", mLibraryItem.getApiId()+" "+mLibraryItem.getMetadata().getTitle());
                		
                	}
                	
                    // The api id is saved first because the return callback sets mLibraryItem to
                    // null.
                    final int id = mLibraryItem.getApiId();
                    // The return request runs on GetDataTask. This Callable runs in onPostExecute
                    // only after the response parses into a "data" object with a "UserAbonament"
                    // entry.
                    returnItem(UserModule.getInstance().getCurrentUser().getUser().getApiId(),
                            mLibraryItem.getApiId(), new Callable<Void>() {

                                @Override
                                public Void call() throws Exception {

                                    // Removes this user's local row for the item, then its
                                    // downloaded file and unzipped directory, and clears
                                    // mLibraryItem and mItemId so the next getItem shows the
                                    // server copy without merging old local state.
                                    String whereClause;
                                    String[] whereArgs;
                                    whereClause = " api_id = ? AND user_id = ?";

                                    int userId = UserModule.getInstance().getCurrentUser().getUser().getApiId();
                                    whereArgs = new String[]{String.valueOf(mLibraryItem.getApiId()), String.valueOf(userId)};
                                    LibraryItem.deleteAll(LibraryItem.class, whereClause, whereArgs);
                                    /** Delete file, and init some values. */
                                    File file = new File(mFileHelper.getPathForItem(mLibraryItem));
                                    File dirFile = new File(mFileHelper.getUnzipDirPath(getActivity(), id));
                                    mLibraryItem.setDownloaded(false);
                                    /*
                                     * Clear data just in case of item could not be deleted from database.
                                     */
                                    mLibraryItem.setUserId(0);
                                    mLibraryItem.setRentedTill(0L);
                                    file.delete();
                                    // If this deletion fails, FileUtils throws IOException out of
                                    // call(). GetDataTask catches it, and the subscription update
                                    // after the callback is then skipped.
                                    FileUtils.deleteDirectory(dirFile);
                                    mItemId = -1;
                                    mLibraryItem = null;
                                    return null;
                                }
                            });
                    // Reloads by the saved api id so the screen reflects the item's new state.
                    getItem(null, id);
                    break;
                }
                case R.id.cc_details_delete_btn:
                	if(isAdded() && null != mLibraryItem){
                		
                		AnalyticsHandler.sendAction(getActivity(), "book_delete", mLibraryItem.getApiId()+" "+mLibraryItem.getMetadata().getTitle());
                		
                	}
                	
                    // Booklets are removed through BookletUtils; other items lose their unzipped
                    // directory and their downloaded file.
                    if(LibraryItem.isBooklet(mLibraryItem)){
                        BookletUtils.deleteBooklet(mLibraryItem.getIsFree(),String.valueOf(mLibraryItem.getBooklet()),mLibraryItem.getBooklet());
                    }else{
                          /* Delete file, and init some values. */
                        File f = new File(mFileHelper.getPathForItem(mLibraryItem));
                        try {
                            // A failed directory delete is only logged; the file delete and the
                            // database update still run.
                            FileUtils.deleteDirectory(new File(mFileHelper.getUnzipDirPath(getActivity(),
                                    mLibraryItem.getApiId())));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        f.delete();
                    }
                
                    // The row is kept but marked not downloaded, with booklet 0 and user id 0.
                    // Throughout this class, beforeSaved is called before each save.
                    mLibraryItem.beforeSaved();
                    mLibraryItem.setDownloaded(false);
                    mLibraryItem.setBooklet(0);
                    mLibraryItem.setUserId(0);
                    mLibraryItem.save();
                    mDownloadButton.setText(R.string.cc_details_action_download_btn);
                    // mLibraryItem is not cleared here, so the reload keeps the current object
                    // unless getItem finds a matching local row to merge.
                    getItem(null, mLibraryItem.getApiId());
                    break;
                case R.id.cc_details_action_btn:

                    // A nonzero status from TimeSecurity stops the action, and handleInvalidTime
                    // deals with it using the activity.
                    int timeSecurityStatus = TimeSecurity.isInvalidTime(mLibraryItem, UserModule.getInstance().getCurrentUser());
                    if(timeSecurityStatus != 0){
                        TimeSecurity.handleInvalidTime(getActivity(),timeSecurityStatus);
                        break;
                    }

                    // The read time is stored before the connection check, so an attempt that is
                    // blocked offline still updates it.
                    mLibraryItem.beforeSaved();
                    mLibraryItem.setReadedTime(System.currentTimeMillis());
                    mLibraryItem.save();

                    // Offline, the action goes on only when the button's text matches the read
                    // string resource, ignoring case; any other label, such as rent, is blocked
                    // with a toast.
                    if(!QuadeRexApp.isConnection()){
                    	String textRead =  getString(R.string.cc_details_action_read_btn);
                    	boolean isStrangeType = !textRead.equalsIgnoreCase(mActionButton.getText().toString());
                    	
                        if(isAdded() && isStrangeType){
                        	Toast.makeText(getActivity(), R.string.no_connection_short, Toast.LENGTH_SHORT).show();
                        	
                        break;
                        
                        }
                    }
                    // True for items that are neither free nor covered by the subscription; such
                    // items are opened, never rented.
                    boolean isStrangeType = !mLibraryItem.getAbonament() && !mLibraryItem.getIsFree();
                    
                    // Example: a paid item covered by the subscription with rentedTill 0 fails all
                    // three tests and goes to the rent branch. The same item after renting, with
                    // rentedTill above 0, is opened.
                    if ((mLibraryItem.getRentedTill() > 0) || mLibraryItem.getIsFree() || isStrangeType) {
                    	
                    	if(isAdded() && null != mLibraryItem){
                    		
                    		AnalyticsHandler.sendAction(getActivity(), "book_read", mLibraryItem.getApiId()+" "+mLibraryItem.getMetadata().getTitle());
                    		
                    	}
                    	
                        // Booklets open through BookletUtils with their Dao record. Other items go
                        // by content type: EPUB opens in ReaderActivity; MOBI, MP3 and PDF are
                        // handed to an external intent for the stored file; any other type does
                        // nothing.
                        if (LibraryItem.isBooklet(mLibraryItem)) {
                            BookletUtils.openBookletReader(mLibraryItem,
                                    Dao.getInstance(QuadeRexApp.getContext())
                                            .getBookletById(mLibraryItem.getBooklet()));
                        } else {
                            if (("application/epub").equalsIgnoreCase(mLibraryItem.getContentType()) || ("application/epub+zip").equalsIgnoreCase(mLibraryItem.getContentType())) {
                                startReaderActivity(ReaderActivity.EXTRA_TYPE_BOOK);
                            } else if (("application/mobi").equalsIgnoreCase(mLibraryItem.getContentType())
                                    || ("audio/mpeg").equalsIgnoreCase(mLibraryItem.getContentType())
                                    || ("application/x-mobipocket-ebook").equalsIgnoreCase(mLibraryItem.getContentType())
                                    || ("application/pdf").equalsIgnoreCase(mLibraryItem.getContentType())) {
                                QuadeRexApp.showIntentForFile(mFileHelper.getPathForItem(mLibraryItem), mLibraryItem.getContentType());
                            }
                        }
                    } else if (mLibraryItem.getRentedTill() <= 0) {
                        // The api id is saved because the rent callback sets mLibraryItem to null.
                        final int id = mLibraryItem.getApiId();
                        if(isAdded() && null != mLibraryItem){
                    		
                    		AnalyticsHandler.sendAction(getActivity(), "book_rent", mLibraryItem.getApiId()+" "+mLibraryItem.getMetadata().getTitle());
                    		
                    	}
                        // The rent callback only clears the shown item; the local row is left as
                        // it is, and the getItem below reloads it.
                        rentItem(UserModule.getInstance().getCurrentUser().getUser().getApiId(), mLibraryItem.getApiId(),
                                new Callable<Void>() {

                                    @Override
                                    public Void call() throws Exception {
                                        mItemId = -1;
                                        mLibraryItem = null;
                                        return null;
                                    }

                                });
                        getItem(null, id);

                    }
     
                    break;
                case R.id.cc_details_download_btn:

                    // Same offline rule as the other network actions: only an attached fragment
                    // stops here.
                    if(!QuadeRexApp.isConnection()){
                    	
                        if(isAdded()){
                        	Toast.makeText(getActivity(), R.string.no_connection_short, Toast.LENGTH_SHORT).show();
                        	
                        break;
                        
                        }
                    }
                    if(mProgressBar != null){
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    downloadWithStatus();

                    break;

            }

        }
    }

    /**
     * Returns -1 after a rent or return, or when the intent gave no database id.
     */
    public long getItemId() {
        return mItemId;
    }

    /**
     * Labels the button by whether this item is already the current download, disables it until
     * refreshView re-enables it, and queues a background download keyed by the item's api id.
     */
    private void downloadWithStatus(){
        int labelId;
        //check if current
        if(DownloadQueue.getInstance().checkIsCurrent(mLibraryItem.getApiId())){
            labelId = R.string.cc_detail_download;
        }else{
            labelId = R.string.cc_detail_download_queue;
        }
        mDownloadButton.setText(getString(labelId));

        mDownloadButton.setEnabled(false);
        // onLoad performs the download; onResult removes the queue entry and records the outcome.
        BackgroundAsyncTask task = new BackgroundAsyncTask() {
            @Override
            public void onResult(Object result) {
                // The download item's id is the api id stored by setItemId during onLoad.
                int id = getDownloadItem().getItemid();
                if(getDownloadItem()!=null){
                	// The queue entry is marked with status 1 and then deleted from storage, and
                	// DownloadQueue's current id is reset afterwards.
                	getDownloadItem().setStatus(1);
                	getDownloadItem().delete();
                }
                DownloadQueue.getInstance().resetId();
                // A non-null result means success. The local row is found by api id, current user
                // and the same company id onLoad saved, marked downloaded and made the shown item,
                // and ItemDetailsActivity is told with both ids.
                if (result != null) {

                    int abonamentId = LibraryActivity.getCurrentCompanyId();
                    List<LibraryItem> items = LibraryItem.find(LibraryItem.class, " api_id = ? AND user_id = ? AND abonament_id=?"
                            , ""+id
                            , String.valueOf(UserModule.getInstance().getCurrentUser().getUser().getApiId())
                    , String.valueOf(abonamentId));

                    if(items.size() > 0){
                        items.get(0).beforeSaved();
                        items.get(0).setDownloaded(true);
                        items.get(0).save();
                        setItem(items.get(0));
                    }
                    ItemDetailsActivity.updateViewAfterDownload(id, mItemId);

                } else {
                    // On failure, the toast depends on the connection: a download error when
                    // online, the no-connection message when offline, and none when the fragment
                    // is detached.
                    ItemDetailsActivity.updateViewAfterError(id, mItemId);

                    if (isAdded() && QuadeRexApp.isConnection())
                        Toast.makeText(getActivity(), getString(R.string.cc_error_download), Toast.LENGTH_LONG).show();
                    else if(!QuadeRexApp.isConnection() && isAdded()) {
                    	Toast.makeText(getActivity(), R.string.no_connection_short, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public Object onLoad(Object... args) {
                // Marks this item as the current download before starting, which refreshView reads
                // to show the progress state.
                DownloadQueue.getInstance().setCurrentId(mLibraryItem.getApiId());
                this.setItemId(mLibraryItem.getApiId());
                UserData currentUser = UserModule.getInstance().getCurrentUser();
                int abonamentId = LibraryActivity.getCurrentCompanyId();
                // Saves the item with the current user and company id so that onResult's lookup by
                // user_id and abonament_id finds this row.
                mLibraryItem.beforeSaved();
                mLibraryItem.setUserId(currentUser.getUser().getApiId());
                mLibraryItem.setCompanyId(abonamentId);
                mLibraryItem.save();
                getDownloadItem().save();
                // Booklets use obtainBooklet. A non-null source id other than VIRTUALO uses
                // downloadContentFromEmbuk. A null source id or VIRTUALO uses
                // downloadContentFromVirtualo.
                return LibraryItem.isBooklet(mLibraryItem) ?
                        ContentDownloadUtils.obtainBooklet(mLibraryItem) : (mLibraryItem.getContentSource().getSourceId()!=null) && (mLibraryItem.getContentSource().getSourceId()!=ContentSource.VIRTUALO)  ?
                        ContentDownloadUtils.downloadContentFromEmbuk(mLibraryItem, QuadeRexApp.getContext()) : ContentDownloadUtils.downloadContentFromVirtualo(mLibraryItem, QuadeRexApp.getContext());
            }

            // Stores the id on the download item, where onResult reads it back.
            @Override
            public void setItemId(int id) {
                this.getDownloadItem().setItemid(id);
            }
        };

        DownloadQueue.getInstance().execute(task, mLibraryItem.getApiId());

    }

    private void startReaderActivity(int type) {

        // Passes the reader type, title and api id; for the fragment type it also passes the
        // fragment's URL and source id.
        Intent intent = new Intent(getActivity(), ReaderActivity.class);
        intent.putExtra("extra_type", type);  // 0 == epub
        intent.putExtra("extra_type_book_name", mLibraryItem.getMetadata().getTitle());
        intent.putExtra("extra_id", mLibraryItem.getApiId());
        if(type == ReaderActivity.EXTRA_TYPE_FRAGMENT){
            intent.putExtra("extra_url", mLibraryItem.getFragmenttSource().getContentUrl());
            intent.putExtra("extra_type_source_id_fragment", mLibraryItem.getFragmenttSource().getSourceId().intValue());
        }
        startActivity(intent);
    }

    public static final String PREFIX = "Location:";

    @Override
    public void onDestroyView() {
    	
    	// Logs "book_close" before super while the fragment is still attached, then drops view
    	// references and detaches button listeners.
    	if(isAdded() && null != mLibraryItem){
    		
    		AnalyticsHandler.sendAction(getActivity(), "book_close", mLibraryItem.getApiId()+" "+mLibraryItem.getMetadata().getTitle());
    		
    	}
    	
        super.onDestroyView();
        if (mCoverImageView != null)
            mCoverImageView = null;
        if (mFragmentButton != null) {
            mFragmentButton.setOnClickListener(null);
            mFragmentButton = null;
        }
        if (mActionButton != null) {
            mActionButton.setOnClickListener(null);
            mActionButton = null;
        }
        if (mDeleteButton != null) {
            mDeleteButton.setOnClickListener(null);
            mDeleteButton = null;
        }
        if (mTitleTextView != null)
            mTitleTextView = null;
        if (mAuthorTextView != null)
            mAuthorTextView = null;
        if (mPublisherTextView != null)
            mPublisherTextView = null;
        if (mDescriptionTextView != null)
            mDescriptionTextView = null;
    }

    /*
     * Just getItem by apiId.
     */
    private void getItem(Integer userId, Integer itemId) {
        // Every call in this class passes null for userId. A failed request is logged and yields
        // null, which onResult handles as the offline case.
        LoadAsyncTask getItemDataTask = new LoadAsyncTask(getActivity()) {

            @Override
            public Object onLoad(Object... args) {
                Response iitem = null;
                try {
                    iitem = ContentModule.getInstance().getIitem((Integer) args[0], (Integer) args[1]);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return iitem;
            }

            @Override
            public void onResult(Object result) {

                // Needs a logged-in current user, because both branches below read its api id.
                int currentUserId = UserModule.getInstance().getCurrentUser().getUser().getApiId();
                String userIdString = String.valueOf(UserModule.getInstance().getCurrentUser().getUser().getApiId());
                LibraryItem org = null;
                if (result != null) {
                	
                	try {
						// The body is read as a JSON list of LibraryItem, and only its first
						// element is used.
						String jsonResponse = ServerImpl.GetResponseBody((Response) result);
						
						Type collectionType = new TypeToken<List<LibraryItem>>() {
		                }.getType();
		                List<LibraryItem> contentItemList = GsonHelper.getInstance().fromJson(jsonResponse,
		                        collectionType);
		                if(contentItemList!=null&&contentItemList.size()>0){
		                   // When a local row matches the api id, either for this user and company
		                   // or as a free item with user_id -1, the server copy replaces it
		                   // through updateItem, which keeps the local fields.
		                   if (mItemId != -1) {
		                	
	                        UserModule.getInstance().getCurrentUser();
	                        String abonamentId = LibraryActivity.getCurrentCompanyIdString();
	                        List<LibraryItem> items = null;
	                        try {
	                            // Passes "1" for is_free, the stored form of true.
	                            items = LibraryItem.find(LibraryItem.class, " api_id = ? AND ( (user_id = ? AND abonament_id = ?) OR (is_free = ? AND user_id = -1) )  ", String.valueOf(mItemId),
	                                    userIdString, abonamentId, "1");
	                        } catch (SQLiteException sqe) {
	                            sqe.printStackTrace();
	                        }
	                        if (items != null && items.size() >= 1) {
	                            mLibraryItem = contentItemList.get(0);
	                            org = items.get(0); /* exists in database. */
	                            updateItem(org, mLibraryItem);
	                        }
	                    }
	                    // Without a local match the server copy is shown as it is. An item that is
	                    // already shown is kept here, which is why rent and return clear
	                    // mLibraryItem before reloading.
	                    if (mLibraryItem == null) {
	                        mLibraryItem = contentItemList.get(0);
	                    }
	                    
	                    	
	                    getActivity().getActionBar().setTitle(mLibraryItem.getMetadata().getTitle());
	                    
		                AnalyticsHandler.sendAction(getActivity(), "book_open", mLibraryItem.getApiId()+" "+mLibraryItem.getMetadata().getTitle());
		                
	                    
		                }
		                
		                
					} catch (Exception e) {
						// Parse failures are only printed, and refreshView still runs with
						// whatever item is set.
						e.printStackTrace();
					}
                	
                	
                    
                    
                    refreshView();
                } else {
                      /*
                     * If there is no internet connection or other error, we try to get item from local database
                     */

                    if (mLibraryItem == null) {
                        if (mItemId != -1) {
		                	
	                        List<LibraryItem> items = null;
	                        try {
	                        	
	                            items = LibraryItem.find(LibraryItem.class, " api_id = ? AND user_id = ? AND abonament_id = ?", String.valueOf(mItemId), userIdString,
	                                    LibraryActivity.getCurrentCompanyIdString());
	                        } catch (SQLiteException sqe) {
	                            sqe.printStackTrace();
	                        }
	                        if (items != null && items.size() == 1) {
	                            mLibraryItem = items.get(0);
	                        }
		                    
		                    
	                    }
                    }
                    refreshView();
                    
                    if(mLibraryItem!=null && isAdded()){
                    
                    getActivity().getActionBar().setTitle(mLibraryItem.getMetadata().getTitle());
                    
                    }
                    
                }
            }
        };
        getItemDataTask.execute(userId, itemId);
    }

    /**
     * Copies the user-specific state of the stored row onto the fresh server copy, then deletes
     * the old row and saves the new one, so the database holds fresh server metadata with the
     * local progress and flags.
     */
    protected void updateItem(LibraryItem org, LibraryItem item) {
        // Key for per-user progress. For example, user id 42 and company id 7 give "_42_7_".
        String identifier = String.format("_%s_%s_", org.getUserId(), org.getCompanyId());
        item.setIsMyShelf(org.isMyShelf());
        item.setPageInfo(org.getPageInfo());
        item.setDownloaded(org.isDownloaded());
        item.setProgress(org.getProgress(identifier), identifier);
        item.setFragmentProgress(org.getFragmentProgress(identifier),identifier);
        item.setUserId(org.getUserId());
        item.setFragmentContentType(org.getFragmentContentType());
        item.setCompanyId(org.getCompanyId());
        item.setContentType(org.getContentType());
        item.setBooklet(org.getBooklet());
        item.setReadedTime(org.getReadedTime());
        // The old row is deleted before the merged copy is saved.
        org.delete();
        item.save();
    }

    /**
     * The array order is action, user, item, which is what doInBackground expects.
     */
    private void rentItem(Integer userId, Integer itemId, Callable<Void> doAfter) {
        new GetDataTask(doAfter).execute(new Integer[] {ACTION_RENT, userId, itemId});
    }

    private void returnItem(Integer userId, Integer itemId, Callable<Void> doAfter) {
        new GetDataTask(doAfter).execute(new Integer[] {ACTION_RETURN, userId, itemId});
    }

    /**
     * Sends a rent or return request off the main thread. On a parsed reply it runs the caller's
     * callback, stores the returned subscription on the current user and refreshes the user label
     * in ItemDetailsActivity.
     */
    private class GetDataTask extends AsyncTask<Integer, Void, Response> {

        private boolean mRent;
        private final Callable<Void> mAfter;

        private Integer mArg;

        public GetDataTask() {
            this(null);
        }

        public GetDataTask(Callable<Void> doAfter) {
            this.mAfter = doAfter;
        }

        @Override
        protected Response doInBackground(Integer... args) {
            try {
                mArg = args[0];
                mRent = args[0] == ACTION_RENT;
                // Any other action code falls through and returns null.
                switch (args[0]) {

                    case ACTION_RENT:
                        return ContentModule.getInstance().rentItem(args[1], args[2]);

                    case ACTION_RETURN:
                        return ContentModule.getInstance().returnItem(args[1], args[2]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Response result) {
            if (result != null) {

                try {
                    String jsonResponse = ServerImpl.GetResponseBody(result);

                    JsonObject responseObject = GsonHelper.getInstance().fromJson(jsonResponse,
                            JsonObject.class);
                    if (responseObject != null) {
                        // Expects a reply shaped like {"data": {"UserAbonament": {...}}}. A
                        // missing key throws and goes to the catch below.
                        String uaS = responseObject.get("data").toString();
                        JSONObject o = new JSONObject(uaS);
                        uaS = o.get("UserAbonament").toString();
                        UserAbonament ab = GsonHelper.getInstance().fromJson(uaS, UserAbonament.class);

                        UserData data = UserModule.getInstance().getCurrentUser();

                        /** able to add some additional actions */
                        if (mAfter != null) {
                            // The callback runs before the subscription is saved, so an exception
                            // in it skips that save.
                            mAfter.call();
                        }
                        data.setUserAbonament(ab);
                        ab.save(); /** always save before user save */
                        data.save();
                        ItemDetailsActivity.updateUserLabel();
                    }
                } catch (Exception e) {

                    // For a failed rent, the server's "message" field is shown as a toast; failed
                    // returns are only logged.
                    if (mArg == ACTION_RENT) {
                        try {
                            String jsonResponse = ServerImpl.GetResponseBody(result);

                            JsonObject responseObject = GsonHelper.getInstance().fromJson(jsonResponse,
                                    JsonObject.class);
                            String message = responseObject.get("message").getAsString();
                            if (isAdded())
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                }
                // Runs for every non-null response, success or not. After a rent or return the
                // callback has cleared mLibraryItem, so only the first-run fade can happen here
                // until getItem's result arrives.
                refreshView();
            }
        }

    }

    /**
     * Replaces the shown item without refreshing the view.
     */
    public void setItem(LibraryItem libraryItem) {
        mLibraryItem = libraryItem;
    }

    @Override
    public void onFragmentDownloadComplete() {
        // Uses the same content-type rules as the read action, but with the fragment's type and
        // file path. Other types, and a detached fragment, are ignored.
        if (isAdded()) {
            if (("application/epub").equalsIgnoreCase(mLibraryItem.getFragmentContentType()) || ("application/epub+zip").equalsIgnoreCase(mLibraryItem.getFragmentContentType())) {
                startReaderActivity(ReaderActivity.EXTRA_TYPE_FRAGMENT);
            } else if (("application/mobi").equalsIgnoreCase(mLibraryItem.getFragmentContentType())
                    || ("audio/mpeg").equalsIgnoreCase(mLibraryItem.getFragmentContentType())
                    || ("application/x-mobipocket-ebook").equalsIgnoreCase(mLibraryItem.getFragmentContentType())
                    || ("application/pdf").equalsIgnoreCase(mLibraryItem.getFragmentContentType())) {
                QuadeRexApp.showIntentForFile(mFileHelper.getPathForItemFragment(mLibraryItem), mLibraryItem.getFragmentContentType());
            }
        }
    }

    @Override
    public void onFragmentDownloadError() {
        // The toast is shown only while the fragment is attached, since it needs the activity.
        if (isAdded()) {
            Toast.makeText(getActivity(), getString(R.string.cc_error_download), Toast.LENGTH_LONG).show();
        }
    }

}
