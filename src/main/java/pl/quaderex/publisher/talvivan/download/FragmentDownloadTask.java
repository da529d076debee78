/*
 * onLoad fetches the sample into a ".part" file, saves its content type on the item, then renames
 * the file to the item's fragment path. onResult reports success when that file came back and an
 * error otherwise.
 */
package pl.quaderex.publisher.talvivan.download;

import android.content.Context;

import java.io.File;

import org.apache.http.client.methods.HttpGet;

import pl.quaderex.publisher.talvivan.base.LoadAsyncTask;
import pl.quaderex.publisher.talvivan.model.ContentSource;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;

/**
 * Downloads an item's sample (its fragment source) under StorageFileHelper's fragment path, keeps
 * the sample's content type on the stored item and then tells the listener.
 */
public class FragmentDownloadTask extends LoadAsyncTask {

    private final LibraryItem mItem;

    private final IFragmentDownloadListener mListener;

    public FragmentDownloadTask(Context context, LibraryItem item, IFragmentDownloadListener listener) {
        super(context);
        mItem = item;
        mListener = listener;
    }

    @Override
    public Object onLoad(Object... params) {
        StorageFileHelper helper = new StorageFileHelper();
        ContentSource source = mItem.getFragmenttSource();
        // Source id 1 (or none) is Virtualo, any other source is the publisher's own server.
        HttpGet get = source.getSourceId() != null && source.getSourceId() != ContentSource.VIRTUALO
                ? ContentDownloadUtils.getEmbukWithHeaders(source.getContentUrl()) : new HttpGet(source.getContentUrl());
        // The ".part" suffix keeps an unfinished download away from the fragment path until it is
        // complete.
        File temp = new File(helper.getPathForItemFragment(mItem) + ".part");
        String type = ContentDownloadUtils.fetch(get, temp);
        if (type == null) {
            return null;
        }
        mItem.beforeSaved();
        // The item is saved with the sample's type before the file is moved, so a failed rename
        // still leaves the type stored.
        mItem.setFragmentContentType(type);
        mItem.save();
        File target = new File(helper.getPathForItemFragment(mItem));
        target.delete();
        // A failed rename yields null, which onResult reports as an error.
        return temp.renameTo(target) ? target : null;
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            mListener.onFragmentDownloadComplete();
        } else {
            mListener.onFragmentDownloadError();
        }
    }
}
