/*
 * Downloads a booklet and its files over HTTP and links it to a library item. obtainBooklet reuses
 * the database copy when every page PNG is already on disk. Otherwise it fetches the booklet JSON,
 * wraps it under a Booklet key and hands it to a saving parser. It then stores a style row,
 * fetches image and gallery files for each sub-issue, and has the parser call back into
 * downloadPage once per page of the first sub-issue. getBookletIfNewer uses a non-saving parser to
 * compare modification values, and every request builds its own DefaultHttpClient.
 */
package pl.quaderex.publisher.talvivan.download.booklet;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.communication.ApiCommunication;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.objects.Booklet;
import pl.quaderex.publisher.objects.Style;
import pl.quaderex.publisher.objects.SubIssue;
import pl.quaderex.publisher.objects.readercomponets.Element;
import pl.quaderex.publisher.ui.util.IPageLoaderItem;

public class BookletDownloadDelegateImp implements BookletDownloadDelegate {
    private static final String TAG = BookletDownloadDelegate.class.getSimpleName();

    /**
     * Larger of the landscape and portrait screen sizes, set once in the constructor.
     */
    private int sizeForGallery;

    public BookletDownloadDelegateImp() {
        int sizeLand = SettingsManager.getInstance(QuadeRexApp.getContext()).getScreenSize(true);
        int sizePort = SettingsManager.getInstance(QuadeRexApp.getContext()).getScreenSize(false);
        // Example: landscape 1920 and portrait 1080 give 1920; equal sizes take the portrait
        // value.
        if (sizeLand > sizePort) {
            sizeForGallery = sizeLand;
        } else {
            sizeForGallery = sizePort;
        }
    }

    /**
     * Returns Boolean.TRUE only when the booklet is usable on disk and the item was updated. Every
     * failure path yields null rather than Boolean.FALSE, including a missing content source, a
     * missing booklet id and any Throwable.
     */
    @Override
    public Object obtainBooklet(final LibraryItem item) {
        boolean result = false;
        try {
            if (item.getContentSource() != null && item.getContentSource().getBookletId() != null) {
                // The id is the last path segment, which getDbBooklet parses back into the
                // database key.
                String url = "http://publisher.example/api/booklet/" + item.getContentSource().getBookletId();
                Booklet booklet = BookletUtils.getDbBooklet(url);
                // A cached booklet is reused only if its image directory holds at least as many
                // PNGs as the first sub-issue has pages; otherwise the whole booklet is fetched
                // again.
                if (booklet == null || !BookletUtils.filesExists(item, booklet)) {
                    BookletParser parser = BookletParserImpl.newInstance(this);
                    booklet = getBookletFromUrl(url, parser);
                    result = parser.isValidBooklet(booklet);
                    if (result) {
                        downloadStyle(booklet);
                        // Element images are fetched before pages; an exception there skips the
                        // page download and ends in the catch block.
                        downloadActiveElementsImages(booklet);
                        result = parser.downloadPages(item, booklet);
                        if (result) {
                            // The item is linked to the booklet only after every page was saved,
                            // so a partial download leaves the item unchanged.
                            updateItemInfo(item, booklet.getmBookletId());
                        }
                    }
                } else {
                    updateItemInfo(item, booklet.getmBookletId());
                    result = true;
                }
            }
        } catch (Throwable t) {
            Log.e(ContentDownloadUtils.class.getSimpleName(), t.getMessage(), t);
            result = false;
        }
        return result ? Boolean.TRUE : null;
    }

    /**
     * Parses through the caller's parser so the same request serves both the saving and the
     * non-saving flow. Example: a body {"id":5} reaches the parser as {"Booklet":{"id":5}}.
     */
    private Booklet getBookletFromUrl(String url, BookletParser parser) throws Exception {
        HttpGet get = ContentDownloadUtils.getEmbukWithHeaders(url);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = client.execute(get);
        String responseEntity = EntityUtils.toString(response.getEntity());
        return parser.parseBooklet(wrapBooklet(responseEntity));
    }

    /**
     * Writes the database row first, then mirrors the values on the in-memory item; a non-numeric
     * bookletId throws from parseInt after the row has already been updated.
     */
    private void updateItemInfo(LibraryItem item, String bookletId) {
        LibraryItem.executeQuery("UPDATE LIBRARY_ITEM SET BOOKLET = ?, CONTENT_TYPE = ? WHERE API_ID = ?", bookletId, "embuk", String.valueOf(item.getApiId()));
        item.setContentType("embuk");
        item.setBooklet(Integer.parseInt(bookletId));
    }

    /**
     * Stores a Style keyed to the booklet's issue id with empty content, through insertIfNotExist.
     */
    private void downloadStyle(Booklet booklet) throws Exception {
        new ApiCommunication();
        Style style = new Style();
        style.setBookletId(booklet.getIssueId());
        String url = "http://publisher.example/css/" + style.getObjectId() + ".css";
        style.setContentStyle("");
        Dao.getInstance(QuadeRexApp.getContext()).insertIfNotExist(style);
    }

    private String getStyles(HttpGet embukWithHeaders) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(embukWithHeaders);
        HttpEntity entity = response.getEntity();
        return EntityUtils.toString(entity);
    }

    /**
     * Nests the raw response under a top-level Booklet key, the shape both parsers receive.
     */
    @Override
    public String wrapBooklet(String entity) {
        return "{\"Booklet\":" + entity + "}";
    }

    /**
     * Saves one page as dir/pageId.png, requesting a rendering as wide as the current display.
     * Returns false on any Throwable, so BookletParserImpl can stop at the first failed page.
     */
    @Override
    public boolean downloadPage(final String dir, final String pageId) {
        boolean result;
        try {
            String resultPath = dir + File.separator + pageId + ".png";
            // Page ids that resolve outside dir, such as one containing ../, are rejected before
            // any request is made.
            if (!isInsideDir(new File(dir), new File(resultPath))) {
                throw new IOException("Page path outside of booklet directory: " + pageId);
            }
            String url = "http://publisher.example/content/page/" + pageId + "?flush=1&w=" + QuadeRexApp.getContext().getResources().getDisplayMetrics().widthPixels;
            Log.e(TAG, "Download For:" + url);
            HttpGet get = ContentDownloadUtils.getEmbukWithHeaders(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            try {
                saveToFile(resultPath, is);
            } finally {
                is.close();
            }
            result = true;
        } catch (Throwable t) {
            result = false;
            Log.e(TAG, t.getMessage(), t);
        }
        return result;
    }

    /**
     * Compares canonical paths with a trailing separator added to the base, so /x/b1/p.png lies
     * inside dir /x/b1 but /x/b10/p.png does not.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. Any failure, including a
     * missing parent directory, is rethrown as IOException, and closing the input stream is left
     * to the caller.
     */
    private void saveToFile(String resultPath, InputStream is) throws IOException {
        FileOutputStream outStream = null;
        try {
            File file = new File(resultPath);
            outStream = new FileOutputStream(file);
            BufferedInputStream inStream = new BufferedInputStream(is);

            byte[] buff = new byte[1024];
            int i = 0;
            while ((i = inStream.read(buff, 0, buff.length)) >= 0) {
                outStream.write(buff, 0, i);
            }
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * Creates the booklet content directory, then for each sub-issue loads its elements from the
     * Dao and fetches those typed image or gallery. An exception from a gallery download stops the
     * remaining sub-issues.
     */
    @Override
    public void downloadActiveElementsImages(Booklet booklet) throws Exception {
        List<SubIssue> listPdfs = booklet.getmSubIssuesList();
        String dirPath = ContentDownloadUtils.getBookletContentDir(booklet.getmBookletId());
        File f = new File(dirPath);
        f.mkdirs();
        if (!f.exists()) {
            f.mkdir();
        }
        String bookletId = booklet.getmBookletId();
        for (SubIssue pdf : listPdfs) {
            Dao.getInstance(QuadeRexApp.getContext()).getPageList(pdf);
            List<Element> elementsList = Dao.getInstance(QuadeRexApp.getContext()).getElementsForCC(pdf);
            List<Element> imageElements = getImageElements(elementsList);
            List<Element> galleryElements = getGalleryElements(elementsList);
            downloadImageElements(bookletId, dirPath, imageElements);
            downloadGalleryElements(booklet, pdf, dirPath, galleryElements);
        }
    }

    private void downloadGalleryElements(Booklet booklet, SubIssue pdf, String dirPath, List<Element> galleryElements) throws Exception {
        for (Element e : galleryElements) {
            // Gallery entries are looked up by the literal key null/subIssueId/elementId; for
            // example, sub-issue 7 and element 42 give null/7/42.
            String path = "" + "null" + "/" + pdf.getSubIssueId() + "/" + e.getId();
            List<IPageLoaderItem> elementsInGallery = Dao.getInstance(QuadeRexApp.getContext()).getListOfElementsGallery(path);
            for (IPageLoaderItem item : elementsInGallery) {
                String url = "http://publisher.example/" + item.getPageLoaderItemId();
                Log.e(TAG, "Download For:" + url);
                HttpGet get = ContentDownloadUtils.getEmbukWithHeaders(url);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                String resultPath = ContentDownloadUtils.getBookletContentItemPath(booklet.getmBookletId(), item.getPageLoaderItemId());
                // The parent directory runs up to the last '/', so the item path must contain one
                // or substring throws; mkdirs then lets items sit in nested folders.
                String dir = resultPath.substring(0, resultPath.lastIndexOf('/'));
                File dirMaker = new File(dir);
                dirMaker.mkdirs();
                try {
                    saveToFile(resultPath, is);
                } finally {
                    is.close();
                }
            }
        }
    }

    /**
     * Each image URL comes from the element's content, and the file is saved under the element's
     * id. An IllegalArgumentException for one element is logged and the loop moves on, while other
     * exceptions abort the rest.
     */
    private void downloadImageElements(String bookletId, String dirPath, List<Element> imageElements) throws Exception {
        for (Element e : imageElements) {
            try {
                String url = "http://publisher.example/" + e.getContent();
                Log.e(TAG, "Download For:" + url);
                HttpGet get = ContentDownloadUtils.getEmbukWithHeaders(url);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                String resultPath = ContentDownloadUtils.getBookletContentItemPath(bookletId, e.getId());
                try {
                    saveToFile(resultPath, is);
                } finally {
                    is.close();
                }
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, iae.getMessage(), iae);
            }
        }
    }

    private List<Element> getImageElements(List<Element> input) {
        return getImageItems(input, "image");
    }

    private List<Element> getGalleryElements(List<Element> input) {
        return getImageItems(input, "gallery");
    }

    /**
     * Matching ignores case, so Image and IMAGE both qualify; elements with a null type never
     * match.
     */
    private List<Element> getImageItems(List<Element> elementsForCC, String type) {
        List<Element> result = new ArrayList<>();
        for (Element element : elementsForCC) {
            String elementType = element.getType();
            if (type.equalsIgnoreCase(elementType)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Returns the server copy only when a database copy exists and its modified value differs. A
     * missing cache, equal values or any exception give null, and the exceptions include a null
     * modified value on the database copy.
     */
    @Override
    public Booklet getBookletIfNewer(String bookletUrl) {
        Booklet dbBooklet, serverBooklet;
        dbBooklet = BookletUtils.getDbBooklet(bookletUrl);
        if (dbBooklet == null) return null;
        try {
            BookletParser parser = BookletParserNoSave.newInstance(this);
            serverBooklet = getBookletFromUrl(bookletUrl, parser);
            if (dbBooklet.getModified().equals(serverBooklet.getModified())) {
                serverBooklet = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            serverBooklet = null;
        }
        return serverBooklet;
    }
}
