/*
 * Derives a device-bound archive password and packs an unpacked publication into an encrypted
 * archive: parseAndAddNodes finds the OPF file through the META-INF container, lets OpfWriter
 * handle it, then zips the working directory with that password. The password is the MD5 hex of
 * the DeviceIdUtil device id, recomputed on each call; only the instance methods need the Context,
 * for the container file name.
 */
package pl.quaderex.publisher.talvivan.drm;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import pl.talvivan.R;
import pl.quaderex.epub.reader.logic.parsers.Container;
import pl.quaderex.publisher.talvivan.utils.DeviceIdUtil;

public class DrmHandler {
    public static final String META = "meta";
    public static final String NAME = "name";
    public static final String CONTENT = "content";
    public static final String META_LOGIN = "cc_login";
    public static final String META_COMPANY = "cc_company";
    public static final String META_DATE = "cc_date";
    private static final String TAG = DrmHandler.class.getSimpleName();
    public static DrmHandler mInstance;
    private final Context mContext;

    protected DrmHandler(Context context) {
        mContext = context;
    }

    public static String getDrmPassword() {
        String deviceId = DeviceIdUtil.getDeviceId();
        return getHashMD5OrInput(deviceId);
    }

    /**
     * Appends each digest byte with Integer.toHexString and no padding, so 0x0A becomes "a" and
     * 0xA3 "a3"; the text can be shorter than 32 characters, and any change to this format yields
     * a different password for the same device. If MD5 is unavailable the input itself is
     * returned.
     */
    public static String getHashMD5OrInput(String input) {
        String toReturn = input;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer md5StrBuff = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {
                md5StrBuff.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            toReturn = md5StrBuff.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Keeps the Context from the first call; contexts passed later are ignored.
     */
    public static synchronized DrmHandler getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DrmHandler(context);
        return mInstance;
    }

    /**
     * Returns the OPF path read from the META-INF container file,
     * or null if that file is missing or empty.
     */
    private String getOpfPath(String path) {
        File metaInf = new File(path, mContext.getString(R.string.file_meta_inf));
        if (metaInf.isFile() && metaInf.length() > 0)
            return Container.parse(metaInf);
        else
            return null;
    }


    public void parseAndAddNodes(String workingDirPath, String zipFilePath) {

        File opfFile = new File(workingDirPath + "/" + getOpfPath(workingDirPath));
        OpfWriter opfWriter = new OpfWriter();
        opfWriter.handle(opfFile);

        ArrayList<File> opfFileList = new ArrayList<>();
        String[] opfPathArray = new String[opfFileList.size()];
        ZipDrmAsyncTask zipDrmAsyncTask = new ZipDrmAsyncTask(opfPathArray);
        // executeOnCurrentTask runs the zip step on this thread, so parseAndAddNodes returns only
        // after the archive is written and the working directory removed.
        zipDrmAsyncTask.executeOnCurrentTask(zipFilePath, workingDirPath);
    }
}
