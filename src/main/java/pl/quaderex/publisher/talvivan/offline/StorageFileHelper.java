/*
 * Builds file paths for downloaded content under StorageManger's base path, and clears them. Full
 * items go to cc/<user>x<id>_<company>.<extension>, where getUserPath writes 0 for both user and
 * company on free items or when no user is logged in. This keeps paid content separate per user
 * and company. Fragments go to cc/fragment_<id>.<extension>. It also hands out temp files and
 * empties the cc directory on a background thread.
 */
package pl.quaderex.publisher.talvivan.offline;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.library.LibraryActivity;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.util.StorageManger;

public class StorageFileHelper {

    public final static String CC_DIR = "cc";

	private final File mTempDir = new File(StorageManger.getMainEvironment(), "temp");

    public String getPathForItem(LibraryItem libraryItem) {
        return getPathForItem(libraryItem.getApiId(), libraryItem.getIsFree(), ContentDownloadUtils.AllowedExtensions.getFileExtension(libraryItem.getContentType()));
    }

	public String getPathForItemFragment(LibraryItem libraryItem) {
		return getPathForFragment(libraryItem.getApiId(), ContentDownloadUtils.AllowedExtensions.getFileExtension(libraryItem.getFragmentContentType()));
	}

	private String getPathForFragment(Integer id, String fileExtension) {
		String basePath = StorageManger.getBasePath();
		// mkdir creates only cc itself, so the base directory must already exist; the path is
		// returned whether or not creation succeeded.
		File p = new File(basePath + "/" + CC_DIR);
		if (!p.exists()) {
			p.mkdir();
		}
		String idMatched = "fragment" + "_" + id;
		File pathParent = new File(p.getAbsoluteFile() + "/" + idMatched + "." + fileExtension);
		return pathParent.getAbsolutePath();
	}

	public String getUnzipDirPath(Context context, int id) {
		// For id 5, the name 5.zip becomes 5_zip, giving <base>/5_zip; the context argument is not
		// used.
		String path = getTempPath(id + ".zip", context);
		Log.e("DirPath", path);
		return path;
	}

	private String getTempPath(String epubFile, Context ctx) {
		return StorageManger.getBasePath() + File.separatorChar + epubFile.replace('.', '_');
	}


	public String getPathForItem(int id, boolean isFree) {
        return getPathForItem(id, isFree, "zip");
    }

	public String getPathForItem(int id, boolean isFree, String extension) {
		String basePath = StorageManger.getBasePath();
		File p = new File(basePath + "/" + CC_DIR);
		if (!p.exists()) {
			p.mkdir();
		}

		String idMatched = getUserPath(isFree, id);
		File pathParent = new File(p.getAbsoluteFile() + "/" + idMatched + "." + extension);

		return pathParent.getAbsolutePath();
	}

	public static String getUserPath(boolean isFree, int id) {
		UserData data = UserModule.getInstance().getCurrentUser();

		// Example: paid item 42 for a user with api id 7 and company "3" gives 7x42_3, and free
		// item 42 gives 0x42_0. In a guest-type session, getUser returns the shared guest with api
		// id -1, so a paid item gives -1x42_<company>.
		String idMatched = String.valueOf(isFree ? 0 : (UserModule.getInstance().getCurrentUser() != null ? data.getUser().getApiId() : 0)) + "x" + id;

		String company = "0";
		if (UserModule.getInstance().getCurrentUser() != null && !isFree) {
			company = LibraryActivity.getCurrentCompanyIdString();
		}
		idMatched = idMatched + "_" + company;
		return idMatched;
	}

	/**
	 * Same as the int overload, for ids already held as strings.
	 */
	public static String getUserPath(boolean isFree, String id) {
		UserData data = UserModule.getInstance().getCurrentUser();

		String idMatched = String.valueOf(isFree ? 0 : (UserModule.getInstance().getCurrentUser() != null ? data.getUser().getApiId() : 0)) + "x" + id;

		String company = "0";
		if (UserModule.getInstance().getCurrentUser() != null && !isFree) {
			company = LibraryActivity.getCurrentCompanyIdString();
		}
		idMatched = idMatched + "_" + company;
		return idMatched;
	}

	public File getTempDir() {
		return mTempDir;
	}

	public File getTempFile() {
		File tempFile = null;
		try {
			// Returns null when creation fails, for example when the temp directory does not
			// exist, since createTempFile then throws IOException.
			tempFile = File.createTempFile("talvivan", ".info",
					getTempDir());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempFile;
	}

	public static void clearAsync() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File p = new File(StorageManger.getBasePath() + File.separator + CC_DIR);
				if (p.exists()) {
					try {
						// cleanDirectory deletes everything inside cc but keeps the directory
						// itself.
						FileUtils.cleanDirectory(p);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Calling shutdown after submitting lets the one queued job finish and then ends the
		// thread, so each call uses a fresh, short-lived executor.
		executor.shutdown();
	}
}
