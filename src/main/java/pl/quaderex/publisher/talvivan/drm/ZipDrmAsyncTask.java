/*
 * Packs a working directory into a password-protected zip with Zip4j and then deletes the
 * directory. Entries are AES-256 encrypted with DrmHandler's device password, so they open only
 * where the same device id yields the same hash. DrmHandler calls it through executeOnCurrentTask,
 * which skips the AsyncTask threading; addDir writes a folder to a plain ZipOutputStream instead.
 */
package pl.quaderex.publisher.talvivan.drm;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;

public class ZipDrmAsyncTask extends AsyncTask<String, Void, Void> {
    private static final int BUFFER_SIZE = 4096;
    private final String[] mFiles;

    public ZipDrmAsyncTask(String[] files) {
        this.mFiles = files;
    }

    //Version of executing async task on current thread.
    public void executeOnCurrentTask(String... params) {
        // Calling doInBackground directly runs the work synchronously on the caller's thread,
        // without onPreExecute or onPostExecute, and blocks until zipping and deletion are done.
        doInBackground(params);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Expects two parameters: index 0 is the archive path and index 1 the directory to pack;
        // fewer throws ArrayIndexOutOfBoundsException.
        String zipFilePath = params[0];
        String filesToZipPath = params[1];
        ZipOutputStream zipOutputStream = null;
        File directory = new File(filesToZipPath);
        boolean useStream = false;
        String password = DrmHandler.getDrmPassword();
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);

            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // set compression level, deflate level 5
            // Without the root folder, entries are stored relative to the directory, so
            // work/OEBPS/a.html is stored as OEBPS/a.html.
            parameters.setIncludeRootFolder(false);
            parameters.setPassword(password);

            // Set the compression method to deflate compression
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            // Use AES encryption
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

            // Set the AES Key Strength. Only valid if AES encryption is used
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);

            //Set the encryption flag to true
            parameters.setEncryptFiles(true);

            // Every file below the directory is added with these settings, each entry encrypted
            // under the same password.
            zipFile.addFolder(directory, parameters);
        } catch (ZipException e) {
            e.printStackTrace();
            // The files are kept and the unfinished archive dropped, so the caller sees the failure.
            new File(zipFilePath).delete();
            return null;
        } finally {
            if (useStream)
                if (zipOutputStream != null) {
                    try {
                        zipOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
        // Reached only after a successful addFolder, so the unencrypted working files are removed
        // only once the encrypted copy exists; a failed removal is just logged.
        File toDelete = new File(filesToZipPath);

        try {
            FileUtils.deleteDirectory(toDelete);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void getFiles(String path, ArrayList<File> filesList) {
        getFiles(path, filesList, 0);
    }

    private void getFiles(String path, ArrayList<File> filesList, int steps) {
        File mCurrentPath = new File(path);
        if (steps != 0) {
            filesList.add(mCurrentPath);
        }
        if (mCurrentPath.isDirectory()) {
            String tempArray[] = mCurrentPath.list();
            for (String tempFile : tempArray) {
                getFiles(tempFile, filesList, steps + 1);

            }
        }
    }

    /**
     * Adds a folder to the archive.
     */
    static void addDir(File folder, ZipOutputStream archive, String basePath) throws IOException {
        // Walks the folder recursively, naming each entry by its absolute path with basePath and
        // the following slash removed; with basePath /w, /w/OEBPS/a.html becomes OEBPS/a.html.
        // Subfolders pass the same basePath on, so nested files keep their relative path, and
        // directories get no entries of their own.
        File[] files = folder.listFiles();
        int readBytes;
        byte[] buf = new byte[1024];
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addDir(files[i], archive, basePath);
                continue;
            }

            FileInputStream in = new FileInputStream(files[i].getAbsolutePath());
            System.out.println(" Adding: " + files[i].getAbsolutePath());
            ZipEntry e = new ZipEntry(files[i].getAbsolutePath().replace(basePath + "/", ""));
            archive.putNextEntry(e);

            // Copies the file in 1024-byte chunks until read reports no more bytes, then closes
            // the entry before the next file is started.
            while ((readBytes = in.read(buf)) > 0) {
                archive.write(buf, 0, readBytes);
            }
            archive.closeEntry();
            in.close();
        }
    }
}
