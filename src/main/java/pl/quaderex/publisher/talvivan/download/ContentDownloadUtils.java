/*
 * Fetches library content over HTTP into a temporary file and records its content type on the
 * item. It then moves the file, or for an EPUB repacks it, into the item's final path.
 * getEmbukWithHeaders adds the session cookie to requests, and the remaining helpers build the
 * booklet directories under the app's files dir.
 */
package pl.quaderex.publisher.talvivan.download;

import android.content.Context;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.download.booklet.BookletUtils;
import pl.quaderex.publisher.talvivan.drm.DrmHandler;
import pl.quaderex.publisher.talvivan.model.CookieHolder;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;

/**
 * Downloads of the library's content and the places they are kept.
 */
public class ContentDownloadUtils {

	/** The file types the library serves, by the content types the server gives them. */
	public enum AllowedExtensions {
		EPUB("application/epub+zip", "application/epub"),
		MOBI("application/x-mobipocket-ebook", "application/mobi"),
		PDF("application/pdf"),
		MP3("audio/mpeg");

		/**
		 * The first type of each constant is the one mapType gives back; the others are aliases
		 * the server may send.
		 */
		private final String[] mTypes;

		AllowedExtensions(String... types) {
			mTypes = types;
		}

		/** The MIME type other apps know for a server content type; other types stay as given. */
		public static String mapType(String type) {
			for (AllowedExtensions extension : values()) {
				for (String known : extension.mTypes) {
					// Matching ignores case, so "APPLICATION/EPUB" maps to "application/epub+zip";
					// a null or unknown type is returned as it is.
					if (known.equalsIgnoreCase(type)) {
						return extension.mTypes[0];
					}
				}
			}
			return type;
		}

		/** The file extension for a content type; "zip" for an unknown one. */
		public static String getFileExtension(String type) {
			for (AllowedExtensions extension : values()) {
				for (String known : extension.mTypes) {
					if (known.equalsIgnoreCase(type)) {
						// For example, "application/mobi" gives "mobi" and "audio/mpeg" gives
						// "mp3"; any other type, null included, gives "zip".
						return extension.name().toLowerCase();
					}
				}
			}
			return "zip";
		}
	}


	/** Downloads an item's content from the publisher's server; its path, or null when it failed. */
	public static Object downloadContentFromEmbuk(LibraryItem item, Context context) {
		return downloadContent(getEmbukWithHeaders(item.getContentSource().getContentUrl()), item, context);
	}

	/** Downloads an item's content from Virtualo's link; its path, or null when it failed. */
	public static Object downloadContentFromVirtualo(LibraryItem item, Context context) {
		return downloadContent(new HttpGet(item.getContentSource().getContentUrl()), item, context);
	}

	/**
	 * Stores the content under StorageFileHelper's path for its type, which is kept on the item. An
	 * EPUB is kept as a password-protected zip of its files with the OPF marked (DrmHandler).
	 */
	private static Object downloadContent(HttpGet get, LibraryItem item, Context context) {
		StorageFileHelper helper = new StorageFileHelper();
		// The download goes to a separate "part" path first, so a failed fetch never removes or
		// replaces the item's finished file.
		File temp = new File(helper.getPathForItem(item.getApiId(), item.getIsFree(), "part"));
		String type = fetch(get, temp);
		if (type == null) {
			return null;
		}
		// The type is saved on the item before the target path is asked for, since that path is
		// the one for the item's type.
		item.beforeSaved();
		item.setContentType(type);
		item.save();
		File target = new File(helper.getPathForItem(item));
		// Any earlier file at the target is removed before the new one takes its place.
		target.delete();
		if ("epub".equals(AllowedExtensions.getFileExtension(type))) {
			// The EPUB is unpacked into a directory named after the target plus "_drm", from which
			// DrmHandler builds the target file.
			String workingDir = target.getPath() + "_drm";
			try {
				new ZipFile(temp).extractAll(workingDir);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The temporary download is deleted whether the extraction worked or not.
				temp.delete();
			}
			DrmHandler.getInstance(context).parseAndAddNodes(workingDir, target.getPath());
		} else {
			// If the rename fails, the target does not exist and the method returns null.
			temp.renameTo(target);
		}
		// The result is the target's path only when a file actually ended up there, whichever
		// branch produced it.
		return target.exists() ? target.getPath() : null;
	}

	/** Writes the answer's body to file; the answer's content type, or null when it failed. */
	static String fetch(HttpGet get, File file) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(get);
			// Non-200 answers and answers without a content type fail before the file is opened,
			// so nothing is written for them.
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity().getContentType() == null) {
				return null;
			}
			try (InputStream in = response.getEntity().getContent(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > -1) {
					out.write(buffer, 0, read);
				}
			}
			// Parameters are cut off: "application/pdf; charset=binary" gives "application/pdf".
			return response.getEntity().getContentType().getValue().split(";")[0].trim();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one in the middle of the copy, deletes the partial file.
			file.delete();
			return null;
		}
	}

	/** Downloads a booklet item; null when it failed. */
	public static Object obtainBooklet(LibraryItem item) {
		return BookletUtils.getDownloadDelegate().obtainBooklet(item);
	}

	/** A GET that carries the session of the publisher's server. */
	public static HttpGet getEmbukWithHeaders(String url) {
		HttpGet get = new HttpGet(url);
		String cookie = null;
		CookieHandler handler = ServerImpl.getInstance().getClient().getCookieHandler();
		if (handler instanceof CookieManager) {
			// If the live cookie store holds several cookies named CAKEPHP, the last one wins.
			for (HttpCookie session : ((CookieManager) handler).getCookieStore().getCookies()) {
				if ("CAKEPHP".equals(session.getName())) {
					cookie = session.getValue();
				}
			}
		}
		if (cookie == null) { // after a restart, the stored session, as ServerImpl sends it
			List<CookieHolder> stored = CookieHolder.listAll(CookieHolder.class);
			// Only the first stored row is used; with neither a live nor a stored session, the
			// request goes without a Cookie header.
			cookie = stored.size() > 0 ? stored.get(0).getCookie() : null;
		}
		if (cookie != null) {
			get.addHeader("Cookie", "CAKEPHP=" + cookie);
		}
		return get;
	}

	private static String getBookletsDir() {
		return QuadeRexApp.getContext().getFilesDir() + File.separator + "booklets";
	}

	/** Where a booklet's element files are kept. */
	public static String getBookletContentDir(String bookletId) {
		// For example, booklet 7 keeps its element files in booklets/content/7 under the app's
		// files dir.
		return getBookletsDir() + File.separator + "content" + File.separator + bookletId;
	}

	/** The file of an element (by id) or of a gallery picture (by its server path). */
	public static String getBookletContentItemPath(String bookletId, String itemId) {
		return getBookletContentDir(bookletId) + File.separator + itemId;
	}

	/** Where a booklet's page images are kept, apart for free items and the user's own. */
	public static String getBookletImagesDir(String bookletId, boolean isFree) {
		// Free items use booklets/free plus the id and others use booklets/pages plus the id, so
		// both sets of a booklet stay apart.
		return getBookletsDir() + File.separator + (isFree ? "free" : "pages") + File.separator + bookletId;
	}

	public static String getBookletImagesDir(Booklet booklet, boolean isFree) {
		return getBookletImagesDir(booklet.getmBookletId(), isFree);
	}

	/** Where files shared by a booklet's readers are kept. */
	public static String getBookletSharedFilesDir(String bookletId) {
		return getBookletsDir() + File.separator + "shared" + File.separator + bookletId;
	}
}
