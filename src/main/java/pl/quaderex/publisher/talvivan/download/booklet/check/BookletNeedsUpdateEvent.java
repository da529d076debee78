/*
 * Mutable event value carrying a library item's API id, its booklet id, the booklet's URL and a
 * Booklet object; CheckBookletAsyncTask builds it in onPostExecute and posts it on the shared
 * event bus, and subscribers read the values back through the getters.
 */
package pl.quaderex.publisher.talvivan.download.booklet.check;

import pl.quaderex.publisher.objects.Booklet;

public class BookletNeedsUpdateEvent {
    private int mItemApiId;
    private int mBookletId;
    private String mBookletUrl;
    private Booklet mBooklet;

    /**
     * Routes each argument through its setter, so the object holds exactly the values passed, with
     * no checks on ids or null.
     */
    public BookletNeedsUpdateEvent(int itemApiId, int bookletId, String bookletUrl, Booklet booklet) {
        setItemApiId(itemApiId);
        setBookletId(bookletId);
        setBookletUrl(bookletUrl);
        setBooklet(booklet);
    }

    public int getItemApiId() {
        return mItemApiId;
    }

    public void setItemApiId(int itemApiId) {
        this.mItemApiId = itemApiId;
    }

    public int getBookletId() {
        return mBookletId;
    }

    public void setBookletId(int bookletId) {
        this.mBookletId = bookletId;
    }

    public String getBookletUrl() {
        return mBookletUrl;
    }

    public void setBookletUrl(String bookletUrl) {
        this.mBookletUrl = bookletUrl;
    }

    public Booklet getBooklet() {
        return mBooklet;
    }

    public void setBooklet(Booklet booklet) {
        this.mBooklet = booklet;
    }
}
