package pl.quaderex.publisher.talvivan.download;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.download.booklet.BookletUtils;
import pl.quaderex.publisher.talvivan.model.CookieHolder;
import pl.quaderex.publisher.talvivan.model.LibraryItem;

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

		private final String[] mTypes;

		AllowedExtensions(String... types) {
			mTypes = types;
		}

		/** The MIME type other apps know for a server content type; other types stay as given. */
		public static String mapType(String type) {
			for (AllowedExtensions extension : values()) {
				for (String known : extension.mTypes) {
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
						return extension.name().toLowerCase();
					}
				}
			}
			return "zip";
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
			for (HttpCookie session : ((CookieManager) handler).getCookieStore().getCookies()) {
				if ("CAKEPHP".equals(session.getName())) {
					cookie = session.getValue();
				}
			}
		}
		if (cookie == null) { // after a restart, the stored session, as ServerImpl sends it
			List<CookieHolder> stored = CookieHolder.listAll(CookieHolder.class);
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
		return getBookletsDir() + File.separator + "content" + File.separator + bookletId;
	}

	/** The file of an element (by id) or of a gallery picture (by its server path). */
	public static String getBookletContentItemPath(String bookletId, String itemId) {
		return getBookletContentDir(bookletId) + File.separator + itemId;
	}

	/** Where a booklet's page images are kept, apart for free items and the user's own. */
	public static String getBookletImagesDir(String bookletId, boolean isFree) {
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
