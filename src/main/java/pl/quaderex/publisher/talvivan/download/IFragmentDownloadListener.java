/*
 * FragmentDownloadTask.onResult calls exactly one of these two methods per finished task.
 */
package pl.quaderex.publisher.talvivan.download;

/**
 * Told by FragmentDownloadTask, on the main thread, how an item's sample download went.
 */
public interface IFragmentDownloadListener {

    void onFragmentDownloadComplete();

    void onFragmentDownloadError();
}
