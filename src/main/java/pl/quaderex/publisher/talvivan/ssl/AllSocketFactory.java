package pl.quaderex.publisher.talvivan.ssl;

/**
 * The socket factory type that BackgroundDownloadAsyncTask's request method takes; nothing creates
 * one, so it has no members.
 */
public class AllSocketFactory {
}
