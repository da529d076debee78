/*
 * Opens an EPUB book and builds its model for a caller that is notified through a BookListener.
 * open derives a per-book extraction directory, unpacks the archive with UnZipTask only when that
 * directory is missing or empty, then prepareBook checks the mimetype file and resolves the OPF
 * path from the container file. ParseAsyncTask fills mContentsDirectory, opf and then nav and/or
 * ncx on a background thread, and calls onBookReady from that thread. Accessors that use opf or
 * mContentsDirectory are only meaningful after onBookReady, and every manifest path is checked by
 * isInsideBook before it is used.
 */
package pl.quaderex.epub.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import pl.branerix.epub.R;
import pl.quaderex.epub.reader.logic.UnZipTask;
import pl.quaderex.epub.reader.logic.exceptions.InvalidBookFileException;
import pl.quaderex.epub.reader.logic.exceptions.OpfPathException;
import pl.quaderex.epub.reader.logic.listeners.BookListener;
import pl.quaderex.epub.reader.logic.parsers.Container;
import pl.quaderex.epub.reader.logic.parsers.NavParser;
import pl.quaderex.epub.reader.logic.parsers.NcxParser;
import pl.quaderex.epub.reader.logic.parsers.OpfParser;
import pl.quaderex.epub.reader.model.MimeType;
import pl.quaderex.epub.reader.model.Nav;
import pl.quaderex.epub.reader.model.Ncx;
import pl.quaderex.epub.reader.model.Opf;
import pl.quaderex.epub.reader.model.opf.Itemref;
import pl.quaderex.epub.reader.model.opf.ResourceItem;

public class Book {

    private static final String NCX_KEY = "ncx";
    private static final String NAV_KEY = "nav";

    // Absolute path of the opened book file
    private String mPath;

    private String mBookDirectory;
    private String mContentsDirectory;

    private Context mContext;
    private String mLastPath;
    private BookListener mBookListener;

    public Ncx ncx;
    public Opf opf;
    public Nav nav;

    public Book(Context context, BookListener bookListener) {
        mContext = context;
        mBookListener = bookListener;
    }

    /**
     * Always returns true; failures reach the caller only through BookListener.onError. An
     * existing non-empty directory is reused without re-extracting, so a partly extracted
     * directory is treated as complete.
     */
    public boolean open(File bookPath) {
        mPath = bookPath.getAbsolutePath();
        mBookDirectory = getTempPath(bookPath);

        File file = new File(mBookDirectory);
        if (!file.exists() || file.list().length == 0) {
            new UnZipTask(new UnZipTask.CompleteListener() {
                @Override
                public void onSuccess() {
                    prepareBook();
                }

                @Override
                public void onError(Exception e) {
                    mBookListener.onError(e);
                }
            }, mContext).execute(bookPath.getAbsolutePath(), mBookDirectory);
        } else {
            prepareBook();
        }
        return true;
    }

    /**
     * Recomputes the same directory that open would use, so the extracted copy is removed even
     * when this Book never opened the file; getTempPath also overwrites mLastPath here.
     */
    public void delete(File epubPath, boolean deleteEpubFile) {
        String temp_path = getTempPath(epubPath);
        File file = new File(temp_path);
        if (file.exists())
            deleteDirectory(file);

        if (deleteEpubFile) {
            file = epubPath;
            if (file.exists())
                file.delete();
        }
    }

    public String getPath() {
        return mPath;
    }

    /**
     * @return Absolute path to opf content directory (contains manifest items)
     */
    public String getContentsDirectory() {
        return mContentsDirectory;
    }

    public String getBaseUrl() {
        // Before parsing finishes, mContentsDirectory is null and the result contains the text
        // "null".
        return getString(R.string.dir_prefix) + mContentsDirectory + File.separatorChar;
    }

    /**
     * Returns the raw navMap list as Object; for NCX it is null when no NCX item was found or
     * parsed.
     */
    public Object getTableOfContents() {
        List result = null;
        switch (getTableOfContentsType()) {
            case NCX:
                result = ncx != null ? ncx.navMap : null;
                break;
            case XHTML:
                result = nav.navMap;
                break;
        }
        return result;
    }

    /**
     * Requires opf to be parsed. A declared XHTML nav that is missing or has an empty navMap falls
     * back to NCX, which is also what parseBook relies on to decide whether to parse the NCX.
     */
    public Opf.NavigationType getTableOfContentsType(){
        if (opf.getNavigationTypeValue() == Opf.NavigationType.XHTML) {
            if (nav != null && nav.navMap != null && nav.navMap.size() != 0){
                return Opf.NavigationType.XHTML;
            } else {
                return Opf.NavigationType.NCX;
            }
        } else {
            return opf.getNavigationTypeValue();
        }
    }

    /**
     * Uses the first manifest item whose id matches; returns null when none matches or its href
     * resolves outside the book directory.
     */
    public File getFileByItemref(Itemref itemref) {
        File file = null;
        for (ResourceItem resourceItem : opf.manifest.items) {
            if (resourceItem.id.equals(itemref.idref)) {
                file = new File(mContentsDirectory, resourceItem.href);
                if (!isInsideBook(file))
                    file = null;
                break;
            }
        }

        return file;
    }

    /**
     * Runs on whichever thread called it: the caller's thread when the book was already extracted,
     * or the unzip task's background thread otherwise.
     */
    private void prepareBook() {
        try {
            if (!this.checkBookType())
                throw new InvalidBookFileException();

            String opfFile = this.getOpfPath();
            if (opfFile == null)
                throw new OpfPathException();

            new ParseAsyncTask(this).execute(opfFile, mBookDirectory);

        } catch (InvalidBookFileException e){
            mBookListener.onError(e);
        } catch (OpfPathException e) {
            mBookListener.onError(e);
        }
    }

    private String getOpfPath() {
        File contentFile = new File(mBookDirectory, getString(R.string.file_meta_inf));
        String opfPath = contentFile.isFile() && contentFile.length() > 0 ? Container.parse(contentFile) : null;
        // Rejects a container path such as "../x.opf" that would escape the extraction directory.
        return opfPath != null && isInsideBook(new File(mBookDirectory, opfPath)) ? opfPath : null;
    }

    private boolean isInsideBook(File file) {
        try {
            // The trailing separator stops a sibling such as "/d/book_epub2" from passing as
            // inside "/d/book_epub".
            String base = new File(mBookDirectory).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean checkBookType() {
        boolean result = false;
        File mimeFile = new File(mBookDirectory, getString(R.string.file_mimetype));
        if (mimeFile.isFile() && mimeFile.length() > 0) {
            try {
                InputStream inputStream = new FileInputStream(mimeFile);
                List<String> lines = IOUtils.readLines(inputStream);
                inputStream.close();
                // Only the first line of the mimetype file is validated; an IOException leaves the
                // result false.
                if ((lines.size() > 0) && MimeType.isValid(lines.get(0)))
                    result = true;
            } catch (IOException e) {
            }
        }
        return result;
    }

    private String getTempPath(File bookPath) {
        // For "novel.epub" the directory is "<storage>/novel_epub"; books with the same file name
        // in different folders share one directory.
        String temp_path = getStorageDirectory() + File.separatorChar + bookPath.getName().replace('.', '_');
        setLastPath(temp_path);
        return temp_path;
    }

    private void setLastPath(String last_path) {
        this.mLastPath = last_path;
    }

    public String getUnpacked() {
        return mLastPath;
    }

    private String getStorageDirectory() {
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Uses the app's external Downloads files directory when external storage is mounted,
        // otherwise internal app storage.
        return isSDPresent ? mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(): mContext.getFilesDir().getAbsolutePath();
    }

    private String getString(int resId){
        return mContext.getString(resId);
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory.
     */
    private void deleteDirectory(File fileOrDirectory){
        if (fileOrDirectory.isDirectory()){
            for (String child: fileOrDirectory.list()){
                this.deleteDirectory(new File(fileOrDirectory, child));
            }
        }
        fileOrDirectory.delete();
    }

    private class ParseAsyncTask extends AsyncTask<String, Void, Void> {

        private Book mBook;

        private ParseAsyncTask(Book book) {
            mBook = book;
        }

        @Override
        protected Void doInBackground(String... params) {
            parseBook(params[0], params[1]);
            return null;
        }

        private void parseBook(String opfFile, String bookDirectory) {
            String subDir = null;
            int index = opfFile.lastIndexOf(File.separator);
            // For "OEBPS/content.opf" the index is 5 and the contents directory becomes
            // bookDirectory/OEBPS; for "content.opf" (-1) or a leading separator (0) the book
            // directory itself is used.
            if (index > 0)
                subDir = opfFile.substring(0, index);

            if (subDir != null) {
                mBook.mContentsDirectory = new File(bookDirectory, subDir).getAbsolutePath();
            } else {
                mBook.mContentsDirectory = new File(bookDirectory).getAbsolutePath();
            }

            mBook.opf = new OpfParser().parse(new File(bookDirectory, opfFile));

            switch (mBook.opf.getNavigationTypeValue()) {
                case NCX:
                    parseNcx();
                    break;
                case XHTML:
                    parseNav();
                    // Only when the nav document gave no usable entries is the NCX parsed as a
                    // fallback.
                    if (mBook.getTableOfContentsType() == Opf.NavigationType.NCX)
                        parseNcx();
                    break;
            }

            // Called from the background thread, so listeners must switch threads before touching
            // the UI.
            mBook.mBookListener.onBookReady(mBook);
        }

        private void parseNcx() {
            File ncxFile = null;
            for (ResourceItem resourceItem : mBook.opf.manifest.items) {
                // Picks the first manifest item whose media type contains "ncx", ignoring case.
                if (resourceItem.mediaType.toLowerCase(Locale.ENGLISH).contains(NCX_KEY)) {
                    ncxFile = new File(mBook.mContentsDirectory, resourceItem.href);
                    if (!mBook.isInsideBook(ncxFile))
                        ncxFile = null;
                    break;
                }
            }
            if (ncxFile != null)
                mBook.ncx = new NcxParser().parse(ncxFile);
        }

        private void parseNav() {
            File navFile = null;
            for (ResourceItem resourceItem : mBook.opf.manifest.items) {
                // Items without properties are skipped; the first whose properties contain "nav"
                // is taken as the navigation document.
                if (resourceItem.properties != null &&
                        resourceItem.properties.toLowerCase(Locale.ENGLISH).contains(NAV_KEY)) {
                    navFile = new File(mBook.mContentsDirectory, resourceItem.href);
                    if (!mBook.isInsideBook(navFile))
                        navFile = null;
                    break;
                }
            }
            if (navFile != null)
                mBook.nav = new NavParser().parse(navFile);
        }
    }
}
