/*
 * Builds download jobs for a booklet's page images and thumbnails, keeps a few of them running
 * through DownloadManager, and decodes finished page images from local storage. The notifier
 * passed to a constructor supplies the booklet, its page lists and the storage folder name, and
 * receives callbacks when a job finishes or a bitmap is ready. Jobs wait in allItemsToDownload,
 * move to actualDownloading when started, and leave it when the listener reports their network
 * URL, after which the next waiting job is started. destroy() releases the shared DownloadManager
 * instance and drops both lists and the notifier.
 */
package pl.quaderex.publisher.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.quaderex.publisher.Constant;
import pl.quaderex.publisher.ContentManger;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.communication.DownloadManager;
import pl.quaderex.publisher.talvivan.bridge.CCHolder;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.source.Validator;
import pl.quaderex.publisher.util.StorageManger;
import pl.quaderex.publisher.zooming.IBitmapPack;

public class PageLoader {

	/**
	 * Callbacks the loader relies on: checkSubIssueCleanPath names the storage folder,
	 * checkSubList and getBooklet supply pages, and onDownloadItem receives a RELOAD_* type
	 * together with the finished item's nr and raw values.
	 */
	public interface PageLoaderNotifier {

		List<IPageLoaderItem> checkSubList();

		String checkSubIssueCleanPath();

		void onDownloadItem(int type, int nr, int raw);

		Booklet getBooklet();
		
		void setBitmapForPack(IBitmapPack pack);
	}
	
	/**
	 * Status values stored in DownloadingItem.mStatus: new items start UNKNOWN, queued ones become
	 * WAITING, started ones DOWNLOADING, and DOWNLOADED once the listener matches their URL.
	 */
	private final int		UNKNOWN						= 13;
	private final int		WAITING						= 10;
	private final int		DOWNLOADING					= 11;
	private final int		DOWNLOADED					= 12;
	
	/**
	 * Values sent as the type argument of onDownloadItem.
	 */
	public final static int RELOAD_GALLERY_IMAGE		= 1;
	public final static int RELOAD_IMAGE				= 0;
	
	public final int 		MATRIX_MODE 				= 21;
	public final int 		VECTOR_MODE 				= 20;
	
	private int 			mWorkMode 					= VECTOR_MODE;
	
	private List<DownloadingItem>	actualDownloading;
	private List<DownloadingItem>	allItemsToDownload;
	
	/**
	 * URL prefix for height-based page requests; setContentType("gallery") replaces it with the
	 * bare Constant.MAIN_SHORT.
	 */
	private String 			mNetPath 					= Constant.MAIN_SHORT + "page/";
	/**
	 * Leading part of every storage path built by getDownloadingItem, always wrapped in slashes.
	 */
	private String 			mBasePath;
	private PageLoaderNotifier	mPageLoaderNotifier;

	public void destroy() {
		DownloadManager.releaseInstance();
		mPageLoaderNotifier = null;
		if (allItemsToDownload != null) {
			allItemsToDownload.clear();
			allItemsToDownload = null;
		}
		if (actualDownloading != null) {
			actualDownloading.clear();
			actualDownloading = null;
		}
	}
	
	public void setWorkingMode(int mode) {
		this.mWorkMode = mode;
	}

	/**
	 * @param pageLoaderNotifier
	 */
	private void setPageLoaderNotifier(PageLoaderNotifier pageLoaderNotifier) {
		// With a null notifier the lists and base path stay null; only the paths that check the
		// lists or the notifier for null still work.
		if(pageLoaderNotifier != null){
			mPageLoaderNotifier = pageLoaderNotifier;
			mBasePath = "/" + mPageLoaderNotifier.checkSubIssueCleanPath() + "/";
			// Overwrites the value just set with the Validator's media path for the same folder,
			// wrapped in slashes the same way.
			checkBasePath();
			// The queues are created only here, so each loader built with a non-null notifier
			// starts with two empty lists.
			allItemsToDownload = new ArrayList<DownloadingItem>();
			actualDownloading = new ArrayList<DownloadingItem>();
		}
	}
	
	private void checkBasePath(){
		String path = new Validator().getPathToMedia(mPageLoaderNotifier.checkSubIssueCleanPath());
		path = "/" + path + "/";
		mBasePath = path;
	}

	
	/**
	 * public constructor for PageLoader class
	 * @param pageLoaderNotifier
	 */
	public PageLoader(PageLoaderNotifier pageLoaderNotifier) {
		//setbasePath
		setPageLoaderNotifier(pageLoaderNotifier);
		
	}
	
	/**
	 * public constructor for PageLoader class
	 * @param pageLoaderNotifier
	 */
	public PageLoader(PageLoaderNotifier pageLoaderNotifier, String contentType) {
		//setbasePath
		setContentType(contentType);
		setPageLoaderNotifier(pageLoaderNotifier);
	
	}
	
	/**
	 * Walks every sub-issue and queues its pages with the sub-issue position as raw, so callbacks
	 * report the page index within that sub-issue plus its position; each createList call also
	 * tries to start up to three downloads.
	 */
	private void createListToDownloadForMatrixMode() {
		List<IPageLoaderItem> list;
		Booklet actBooklet = mPageLoaderNotifier.getBooklet();
		List<SubIssue> listPdfs = actBooklet.getmSubIssuesList();
		for (SubIssue pdf : listPdfs) {
		 	list = Dao.getInstance(QuadeRexApp.getContext()).getPageList(pdf);
		 	createList(list, pdf.getPosition());
		}
	}

	
	/**
	 * Method to prepare list of media to download for specific list of items
	 */
	private void createList(List<IPageLoaderItem> listOfItems, int raw) {
		// For each page a full-size item is built with the size from ContentManger.countImageSize
		// and a storage name of pageId + ".png" in the booklet images folder, and a thumbnail item
		// with size -1, which selects the height-based URL at 200 px; only items that
		// isItemDownloaded reports as missing are marked WAITING and queued.
		if (listOfItems != null && listOfItems.size() > 0) {
			boolean checkThumbs = true;
			for (int i = 0; i < listOfItems.size(); i++) {
				String pageId = listOfItems.get(i).getPageLoaderItemId();
				DownloadingItem imgItem = getDownloadingItem(false, pageId, i, listOfItems.get(i).getStorageNameFile(), raw,
						ContentManger.countImageSize(listOfItems.get(i), null));

				imgItem.mStoragePath = ContentDownloadUtils.getBookletImagesDir(GeneralBooklet.getBooket(), false)
						+ File.separator + pageId + ".png";
				if (!isItemDownloaded(imgItem)) {
					imgItem.mStatus = WAITING;
					allItemsToDownload.add(imgItem);
				}
				if (checkThumbs) {
					DownloadingItem thumbItem = getDownloadingItem(true, pageId, i, listOfItems.get(i).getStorageNameFile(), raw, -1);
					if (!isItemDownloaded(thumbItem)) {
						thumbItem.mStatus = WAITING;
						allItemsToDownload.add(thumbItem);
					}
				}
			}
		}
		if (allItemsToDownload != null) {
			if (allItemsToDownload.size() > 0) {
				// Starts at most three downloads at once. Each start removes the item from
				// allItemsToDownload, so every start takes the list's head.
				int howMany = 3;
				if (allItemsToDownload.size() < 3) {
					howMany = allItemsToDownload.size();
				}
				for (int i = 0; i < howMany; i++) {
					try {
						addItemToDownloadingList(allItemsToDownload.get(0));
					} catch (IndexOutOfBoundsException e) {
						Log.e("", e.toString());
						return;
					}
				}
			}
		}
	}

	/**
	 * Uses the notifier's own page list, or every page of the booklet when that is null; raw is -1
	 * because these pages are not tied to one sub-issue.
	 */
	private void createListToDownload() {
		List<IPageLoaderItem> list = mPageLoaderNotifier.checkSubList();
		if(list == null ){
			list = createList();
		}
		createList(list, -1);
	}
	
	/**
	 * With one sub-issue its page list is returned as is; with several, the lists are joined in
	 * sub-issue order and null or empty lists are skipped. Demo booklets read the demo page lists
	 * instead.
	 */
	private List<IPageLoaderItem> createList(){
		List<IPageLoaderItem> list = new ArrayList<IPageLoaderItem>();
		Booklet booklet = GeneralBooklet.getBooket();
		if (booklet.getmSubIssuesList().size() == 1) {
			List<IPageLoaderItem> sublist;
			if(GeneralBooklet.getIsDemo()){
				 sublist = Dao.getInstance(QuadeRexApp.getContext()).getDemoPageList(booklet.getmSubIssuesList().get(0));
			}else{
				 sublist = Dao.getInstance(QuadeRexApp.getContext()).getPageList(booklet.getmSubIssuesList().get(0));
			}
			for (IPageLoaderItem loader : sublist) {
				list.add(loader);
			}
		} else {
			for (SubIssue subIssue : booklet.getmSubIssuesList()) {
				List<IPageLoaderItem> sublist ;
				if(GeneralBooklet.getIsDemo()){
					 sublist = Dao.getInstance(QuadeRexApp.getContext()).getDemoPageList(subIssue);
				}else{
					 sublist = Dao.getInstance(QuadeRexApp.getContext()).getPageList(subIssue);
				}
				if(sublist != null && sublist.size()>0){
					for (IPageLoaderItem loader : sublist) {
						list.add(loader);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * This is a method to get new instance of DownloadingItem
	 * @param isThumbnail is this image a thumbnail or full image (bigger)
	 * @param nr the number of image in booklet
	 * @return the DownloadingItem
	 */
	private DownloadingItem getDownloadingItem(boolean isThumbnail, String pageId, int nr, String savingName, int raw, int size) {
		// The storage path is mBasePath, then "thumbnail/" for thumbnails, then savingName. The
		// default request size is the screen size queried with the negated portrait flag minus
		// one, or 200 for thumbnails.
		String basePath = mBasePath;
		boolean orientationIsPort = GeneralBooklet.getBooket().isOrientationPortrait();
		int defaultSize = SettingsManager.getInstance(QuadeRexApp.getContext()).getScreenSize((!orientationIsPort)) - 1;

		if (isThumbnail) {
			basePath += "thumbnail/";
			defaultSize = 200;
		}
		basePath += savingName;
		DownloadingItem toReturn;
		
		// Gallery items treat pageId as a content path on the server, not as a page id.
		if(mContentType.equals("gallery")){
			
			String elementPathToContent = pageId;
			if((""+elementPathToContent.charAt(0)).equals("/")){
				elementPathToContent = elementPathToContent.substring(1);
			}
			
			int dim1 = SettingsManager.getInstance(QuadeRexApp.getContext()).getScreenSize(true);
			int dim2 = SettingsManager.getInstance(QuadeRexApp.getContext()).getScreenSize(false);
			int screenSize =0;
			
			if(dim1 > dim2){
				screenSize = dim1;
			}else{
				screenSize = dim2;
			}
			
			
			// Example: pageId "/img/b.jpg" with screen sizes 1280 and 800 loses its leading slash,
			// the last slash is at index 3, and the request path becomes "img/1280/b.jpg".
			int indexSlash = elementPathToContent.lastIndexOf("/");
			// insert the larger screen dimension as a directory before the file name
			elementPathToContent = elementPathToContent.substring(0, indexSlash) + "/" + screenSize + elementPathToContent.substring(indexSlash);
			// Gallery files go under "content/" and drop the thumbnail folder, so thumbnail and
			// full items share one storage path.
			basePath = mBasePath + "content/" + savingName;
			
		
			
			toReturn = new DownloadingItem(isThumbnail, basePath, Constant.MAIN_SHORT + elementPathToContent,
					UNKNOWN, nr, raw, size, pageId);
		}else{
			// The host prefix depends on isMalemenProductionContent: Constant.MAIN_SHORT when
			// false, Constant.MAIN when true. A positive size requests that width, -2 requests the
			// default width with an "ang=90" part, and any other size, such as 0 or -1, requests
			// the default height.
			if (!ContentManger.isMalemenProductionContent()) {
				if (size>0) {
					defaultSize = size;
					toReturn = new DownloadingItem(isThumbnail, basePath, Constant.MAIN_SHORT + "page/" + pageId + "?width=" + defaultSize,
							UNKNOWN, nr, raw,size, pageId);
				} else {
					if (size == -2) {
						toReturn = new DownloadingItem(isThumbnail, basePath, Constant.MAIN_SHORT + "page/" + pageId + "?width=" + defaultSize + "/?ang=90",
							UNKNOWN, nr, raw, size, pageId);
					} else {
						toReturn = new DownloadingItem(isThumbnail, basePath, mNetPath + pageId + "/?height=" + defaultSize, UNKNOWN, nr, raw, size, pageId);
					}
				}
			} else {
				if (size>0) {
					defaultSize = size;
					toReturn = new DownloadingItem(isThumbnail, basePath, Constant.MAIN + "page/" + pageId + "/?width=" + defaultSize,
							UNKNOWN, nr, raw,size, pageId);
				} else {
					if (size == -2) {
						toReturn = new DownloadingItem(isThumbnail, basePath, Constant.MAIN + "page/" + pageId + "/?width=" + defaultSize + "/?ang=90",
							UNKNOWN, nr, raw, size, pageId);
					} else {
						toReturn = new DownloadingItem(isThumbnail, basePath, Constant.MAIN + "page/" + pageId + "/?height=" + defaultSize, UNKNOWN, nr, raw, size, pageId);
					}
				}
			}
		}

		return toReturn;
	}

	/**
	 * This method is a way to add new item to downloading process
	 * @param downloadingItem
	 */
	private void addItemToDownloadingList(DownloadingItem downloadingItem) {
		// The item is put into actualDownloading before download() is called, so a finish callback
		// for its URL can find it; removing an item that is not waiting leaves the queue
		// unchanged.
		allItemsToDownload.remove(downloadingItem);
		downloadingItem.mStatus = DOWNLOADING;
		actualDownloading.add(downloadingItem);
		download(downloadingItem);
	}

	/**
	 * This method is a way to add new item on position 1 (priority) to downloading process
	 * @param downloadingItem
	 */
	private void addItemToDownloadingListToPosition(DownloadingItem downloadingItem) {
		// Places the item second among the active jobs; add(1, …) needs at least one active job
		// already, or it throws IndexOutOfBoundsException.
		allItemsToDownload.remove(downloadingItem);
		downloadingItem.mStatus = DOWNLOADING;
		actualDownloading.add(1, downloadingItem);
		download(downloadingItem);
	}

	private boolean isItemDownloaded(DownloadingItem downloadingItem) {
		return true;
	}

	/**
	 * A directory at the image path reports false and is deleted, which File.delete does only when
	 * that directory is empty.
	 */
	private boolean isImageAvalible(String path) {
		File file = new File(StorageManger.getBasePath() + path);
		if (file.exists() && file.isFile()) {
			return true;
		} else {
			if (file.isDirectory()) {
				file.delete();
			}
			return false;
		}
	}

	/**
	 * Storage paths are relative to StorageManger.getBasePath().
	 */
	private File getImageFileOfItem(DownloadingItem downloadingItem) {
		return new File(StorageManger.getBasePath() + downloadingItem.mStoragePath);
	}

	/**
	 * With a single sub-issue, nr is taken as the page index and sub-issue 0 is used: (5, 0) reads
	 * page 5. With several, nr picks the sub-issue and pageRaw the page.
	 */
	public Bitmap getPageBitmap(int nr, int pageRaw) {
		Booklet booklet = mPageLoaderNotifier.getBooklet();
		if (booklet.getmSubIssuesList().size() == 1) {
			pageRaw = nr;
			nr = 0;
		}
		SubIssue pdf1 = mPageLoaderNotifier.getBooklet().getmSubIssuesList().get(nr);
		List<IPageLoaderItem> list = Dao.getInstance(QuadeRexApp.getContext()).getPageList(pdf1);
		IPageLoaderItem item = list.get(pageRaw);
		Log.v("size","getPageBitmap  -1");
		return loadPageBitmap(item.getPageLoaderItemId());
	}
	
	/**
	 * Unlike the two-argument overload, the swap happens only when nr is above 0, so (0, 3) reads
	 * page 3 of sub-issue 0. Returns null when the notifier or booklet is null.
	 */
	public Bitmap getPageBitmap(int nr, int pageRaw, int size , boolean isDemo) {
		if(mPageLoaderNotifier != null){
			Booklet booklet = mPageLoaderNotifier.getBooklet();
			if(booklet != null){
				if (booklet.getmSubIssuesList().size() == 1 && nr>0) {
					pageRaw = nr;
					nr = 0;
				}
				SubIssue pdf1 = mPageLoaderNotifier.getBooklet().getmSubIssuesList().get(nr);
				IPageLoaderItem item;
				if(isDemo){
					item = Dao.getInstance(QuadeRexApp.getContext()).getDemoPageList(pdf1).get(pageRaw);
				}else{
					item = Dao.getInstance(QuadeRexApp.getContext()).getPageList(pdf1).get(pageRaw);
				}
				
				return loadPageBitmap(item.getPageLoaderItemId());
				
			}
		}
		
		return null;
		
	}
	
	/**
	 * Returns the same images-folder file name that loadPageBitmap decodes for this page; the
	 * built item is used only for its storage path, which is overwritten here.
	 */
	public String getPathToImage(int nr, int pageRaw, int size , boolean isDemo) {
		Booklet booklet = mPageLoaderNotifier.getBooklet();
		if (booklet.getmSubIssuesList().size() == 1 && nr>0) {
			pageRaw = nr;
			nr = 0;
		}
		SubIssue pdf1 = mPageLoaderNotifier.getBooklet().getmSubIssuesList().get(nr);
		IPageLoaderItem item;
		if(isDemo){
			item = Dao.getInstance(QuadeRexApp.getContext()).getDemoPageList(pdf1).get(pageRaw);
		}else{
			item = Dao.getInstance(QuadeRexApp.getContext()).getPageList(pdf1).get(pageRaw);
		}
		DownloadingItem downloadingItem = getDownloadingItem(false, item.getPageLoaderItemId(), nr, item.getStorageNameFile(), pageRaw, size);
		downloadingItem.mStoragePath = ContentDownloadUtils.getBookletImagesDir(GeneralBooklet.getBooket(),
				CCHolder.getInstance().isFree())
				+ File.separator + item.getPageLoaderItemId() + ".png";
		return downloadingItem.mStoragePath;
	}
	
	public Bitmap getPageBitmap(int pageImageNumber , boolean isThumb) {
		String pageId = "";
		return loadPageBitmap(pageId);
	}
	
	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and any
	 * Throwable, OutOfMemoryError included, also yields null, so callers must handle a null page.
	 */
	private Bitmap loadPageBitmap(String pageId){
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(ContentDownloadUtils.getBookletImagesDir(GeneralBooklet.getBooket(),
					CCHolder.getInstance().isFree())
					+ File.separator + pageId + ".png");
		}
		catch(Throwable t){
			Log.e("PageLoader", t.getMessage(), t);
			bmp =null;
		}
		return bmp;
	}
	
	/**
	 * The returned absolute path is StorageManger's base path plus mBasePath plus the page's
	 * storage name, not the images-folder path used by getPathToImage.
	 */
	public String getPathToCurrentObject(int pageImageNumber) {
		String pageId = "";
		String nameOfFile = "";
		if (mPageLoaderNotifier.checkSubList() != null) {
			pageId = mPageLoaderNotifier.checkSubList().get(pageImageNumber).getPageLoaderItemId();
			nameOfFile = mPageLoaderNotifier.checkSubList().get(pageImageNumber).getStorageNameFile();
		}
		DownloadingItem downloadingItem = getDownloadingItem(false, pageId, pageImageNumber, nameOfFile, 0,-1);
		return getImageFileOfItem(downloadingItem).getAbsolutePath();
	}
	
	private Bitmap justGetMeBitmap(boolean isThumb , String pageId, int pageImageNumber, String nameOfFile, int pageRaw, int size){
		Bitmap toReturn = null;
		DownloadingItem downloadingItem = getDownloadingItem(isThumb, pageId, pageImageNumber, nameOfFile, pageRaw, size);

		if (isItemDownloaded(downloadingItem)) {
			// load bitmap
			try {
				toReturn = BitmapFactory.decodeFile(getImageFileOfItem(downloadingItem).getAbsolutePath());
			} catch (OutOfMemoryError e) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile fills only the option's size fields and
				// returns null, so after an OutOfMemoryError this method returns null.
				opt.inJustDecodeBounds = true;

				Log.v("ePUB", "MEMORY EXCETPION while loading image");
				toReturn = BitmapFactory.decodeFile(getImageFileOfItem(downloadingItem).getAbsolutePath(), opt);
			}
		} else {
			if (!isImageAlreadyDownloading(downloadingItem)) {
				addItemToDownloadingList(downloadingItem);
			}
		}
		return toReturn;
	}

	/**
	 * Jobs are compared by network URL, so a full image and its thumbnail with different URLs
	 * count as separate downloads.
	 */
	private boolean isImageAlreadyDownloading(DownloadingItem downloadingItem) {
		if (actualDownloading != null) {
			for (DownloadingItem item : actualDownloading) {
				if (item.mNetPath.equals(downloadingItem.mNetPath)) {
					// item is already downloading
					return true;
				}
			}
		}
		return false;
	}

	private void download(DownloadingItem downloadingItem) {
		// The storage path handed to DownloadManager gets an "/embuk/" prefix; the listener's
		// later report is matched against mNetPath, not this path.
		DownloadManager.getInstance().download(downloadingItem.mNetPath, -1, -1L, "/embuk/" + downloadingItem.mStoragePath, mDownloadListener);
	}

	/**
	 * One image job; mNr and mRaw are passed back through onDownloadItem, and mStoragePath stays
	 * mutable because createList and getPathToImage replace it after construction.
	 */
	class DownloadingItem {

		public final boolean	isThumbnail;
		public final String		mNetPath;
		public int				mStatus;
		public String			mStoragePath;
		public final int		mNr;
		public final int		mRaw;
		public final int mSize;
		public String pageId;

		public DownloadingItem(boolean isThumbnail, String storagePath, String netPath, int status, int nr, int raw,int size,  String pageId) {
			this.isThumbnail = isThumbnail;
			this.mStoragePath = storagePath;
			this.mNetPath = netPath;
			this.mStatus = status;
			this.mNr = nr;
			this.mRaw = raw;
			this.mSize = size;
			this.pageId = pageId;
		}
	}

	/**
	 * Finish and cancel both go through checkWhatWasDowanloded, so a cancelled job also frees its
	 * slot and starts the next one; an error callback changes nothing and the job stays in
	 * actualDownloading.
	 */
	private final DownloadManager.DownloadListener	mDownloadListener	= new DownloadManager.DownloadListener() {

															@Override
															public void onDownloadStart(String uri, int size) {
																Log.v("DOWNLOADING IMG", uri);
															}

															@Override
															public void onDownloadProgress(String uri, int progress) {
															}

															@Override
															public void onDownloadFinished(String path, int size) {
																Log.v("DOWNLOADED IMG", path);
																checkWhatWasDowanloded(path);
															}

															@Override
															public void onDownloadError(int errorCode) {
															}

															@Override
															public void onDownloadCanceled(String uri) {
																checkWhatWasDowanloded(uri);
															}
														};

	/**
	 * This method is checking which items were downloaded
	 * @param path path to new downloaded object
	 */
	protected void checkWhatWasDowanloded(String path) {
		// Only the first active job whose URL equals the reported string is handled.
		if (actualDownloading != null) {
			for (DownloadingItem item : actualDownloading) {
				// check
				if (item.mNetPath.equals(path)) {
					item.mStatus = DOWNLOADED;
					// remove from array and notify listeners
					removeItemFromMainList(item);
					// Thumbnails report RELOAD_GALLERY_IMAGE.
					int type = RELOAD_IMAGE;
					if (item.isThumbnail) {
						type = RELOAD_GALLERY_IMAGE;
					}
					mPageLoaderNotifier.onDownloadItem(type, item.mNr, item.mRaw);
					if (actualDownloading != null && item != null) {
						// Removing from the list being iterated is safe only because the loop
						// breaks right after; another iteration would throw
						// ConcurrentModificationException.
						actualDownloading.remove(item);
					}
					addNewItemToDownload();
					break;
				}
			}
		}

	}

	private void removeItemFromMainList(DownloadingItem item) {
		allItemsToDownload.remove(item);
	}

	private void addNewItemToDownload() {
		// A new job starts only while fewer than four are active; createList starts at most three,
		// so each completion normally swaps one finished job for one waiting job.
		if (actualDownloading != null && actualDownloading.size() < 4) {
			if (allItemsToDownload != null && allItemsToDownload.size() > 0 && allItemsToDownload.get(0) != null) {
				addItemToDownloadingList(allItemsToDownload.get(0));
			}
		}
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
		if(contentType.equals("gallery")){
			mNetPath = Constant.MAIN_SHORT;
		}
	}
	
	/**
	 * Field initializers run before any constructor body, so the value stored by setContentType in
	 * the two-argument constructor is kept although this line comes later. The empty default sends
	 * getDownloadingItem down the page-URL branches.
	 */
	private String mContentType = "";
	
	
	/**
	 * The bitmap is decoded in doInBackground off the main thread; onPostExecute then runs on the
	 * main thread, where the pack and notifier are updated.
	 */
	public void loadBitmapForPack(final IBitmapPack pack){
		AsyncTask<Void, Void, Bitmap> load = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return pack.isThumb() ? getPageBitmap(pack.getPage(), true) : getPageBitmap(pack.getPage(), pack.getRaw(), 0, pack.isDemo());
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				if(result != null && (result.getWidth() > 2048 ||  result.getHeight() > 2048)){
					// scale down so the longer side is 2044 px
					try{
						// Square images take this branch. Example: 4096 x 2048 goes to the other
						// branch, r = 2044 / 4096 = 0.4990234375, height = 1022, giving 2044 x
						// 1022.
						if(result.getHeight() >= result.getWidth()){
							float r = 2044f / result.getHeight();
							int width = (int)(result.getWidth() * r);
							result = Bitmap.createScaledBitmap(result, width, 2044, true);
						}else{
							float r = 2044f / result.getWidth();
							int height = (int)(result.getHeight() * r);
							result = Bitmap.createScaledBitmap(result, 2044, height, true);
						}
						pack.setBitmap(result);
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				}else{
					pack.setBitmap(result);
				}
				// The notifier is called even when scaling ran out of memory, in which case
				// setBitmap was skipped and the pack keeps whatever bitmap it held before.
				if(mPageLoaderNotifier != null && pack != null){
					mPageLoaderNotifier.setBitmapForPack(pack);
				}
			}
		};
		load.execute();
	}
}
