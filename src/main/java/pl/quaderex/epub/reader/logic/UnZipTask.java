/*
 * Extracts a ZIP archive to a destination directory on an AsyncTask background thread and reports
 * the outcome through CompleteListener. execute takes the archive path first and the destination
 * second. An invalid archive is turned into an exception, encrypted archives get the password from
 * DrmHandler, and every failure reaches onError.
 */
package pl.quaderex.epub.reader.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;

import pl.quaderex.publisher.talvivan.drm.DrmHandler;

public class UnZipTask extends AsyncTask<String, Void, Void> {

    public static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";

    private CompleteListener mListener;
    private Context mContext;

    public UnZipTask(CompleteListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        String filePath = params[0];
        String destinationPath = params[1];
        File archive = new File(filePath);
        try {
            ZipFile zipFile = new ZipFile(archive);
            if (!zipFile.isValidZipFile())
                throw new Exception("File is not valid zip");

            if (zipFile.isEncrypted())
                zipFile.setPassword(DrmHandler.getDrmPassword());

            zipFile.extractAll(destinationPath);
            // Both listener callbacks run on the background thread, not the UI thread.
            mListener.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            mListener.onError(e);
        }

        return null;
    }

    public interface CompleteListener {
        void onSuccess();

        void onError(Exception e);
    }
}
