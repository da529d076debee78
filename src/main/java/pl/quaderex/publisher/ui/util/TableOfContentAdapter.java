/*
 * Backs a list of pages, one row each with a thumbnail and a title. getView inflates a row view or
 * reuses one, and keeps the row's ItemHolder in the view tag. updateItemView then stores that
 * holder in mChilds at the row's position, and setValues fills it with the thumbnail from
 * BookletUtils and the page name, or the 1-based page number when the name is empty. Because
 * mChilds is sized once in the constructor, setImage(IBitmapPack) can later find the holder for a
 * page and swap in a bitmap loaded elsewhere, as long as the row still shows that page.
 */
package pl.quaderex.publisher.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.download.booklet.BookletUtils;
import pl.quaderex.publisher.objects.readercomponets.GeneralBooklet;
import pl.quaderex.publisher.objects.readercomponets.PageItem;
import pl.quaderex.publisher.zooming.IBitmapPack;

public class TableOfContentAdapter extends BaseAdapter {
    private TableOfContentHelper mTableOfContentHelper = null;
    private List<ItemHolder> mChilds = null;
    private Context mContext = null;
    private int mNumberOfItems = 0;

    /**
     * Set when the current booklet has exactly one sub-issue. The two branches in setValues differ
     * only in the fileName they pass, and getLocalBitmap does not read it, so rows look the same
     * either way.
     */
    private boolean singlePdf = false;

    private List<IPageLoaderItem> mPages;

    public interface TableOfContentHelper {
        Bitmap getBitmapForMe(IPageLoaderItem item);
    }

    public TableOfContentAdapter(Context context, List<IPageLoaderItem> pages, TableOfContentHelper tableOfContentHelper) {
        super();
        mContext = context;
        mTableOfContentHelper = tableOfContentHelper;
        mNumberOfItems = GeneralBooklet.getBooket().getmSubIssuesList().size();
        mPages = pages;

        // With one sub-issue the item count becomes the page count; otherwise it stays the
        // sub-issue count. getCount reads mPages, not this field.
        if (mNumberOfItems == 1) {
            singlePdf = true;
            mNumberOfItems = mPages.size();
        }

        mChilds = new ArrayList<ItemHolder>();

        // The placeholders must exist before the first getView call, because updateItemView uses
        // set(), not add(). For 12 pages this gives 13 entries, indexes 0 to 12.
        childList(mPages.size());
    }

    /**
     * Adds one shared placeholder holder number + 1 times (the loop bound is inclusive); the
     * constructor passes the row count. Positions 0..number can then be replaced by set(), which
     * fails with IndexOutOfBoundsException beyond that range.
     */
    private void childList(int number) {
        ItemHolder itemHolder = new ItemHolder();
        for (int i = 0; i <= number; i++) {
            mChilds.add(itemHolder);
        }
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mPages.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        View layoutView = null;
        // A new row gets its holder attached as the tag. A recycled row brings back the holder it
        // was created with, so findViewById runs once per inflated view.
        if (convertView == null) {
            layoutView = createItemView(convertView);
            holder = createItemHolder(layoutView);
            layoutView.setTag(holder);
        } else {
            layoutView = convertView;
            holder = (ItemHolder) layoutView.getTag();
        }
        // Passing false selects the branch that records the holder in mChilds and loads the
        // thumbnail and title.
        updateItemView(holder, position, false);
        return layoutView;
    }

    private class ItemHolder {
        ImageView image;
        TextView text;
        WeakReference<View> itemRef;
        /**
         * Page index this holder last showed. A recycled holder can still sit in mChilds at its
         * old index, so setImage(IBitmapPack) compares this field and drops bitmaps meant for a
         * page the row no longer shows.
         */
        int position;
    }

    /**
     * Both branches hide the view in itemRef if it is still alive. With aFindName true only the
     * text changes, and an empty name falls back to the 0-based position, so position 4 shows 4.
     * With false the title comes from setValues, which falls back to position plus one, so the
     * same row shows 5.
     */
    private void updateItemView(ItemHolder holder, int position, boolean aFindName) {
        View layoutView = null;
        if (aFindName) {
            if (holder.itemRef != null) {
                layoutView = holder.itemRef.get();
            }
            if (layoutView != null) {
                layoutView.setVisibility(View.GONE);
            }
            if (((PageItem) mPages.get(position)).getName() != null && ((PageItem) mPages.get(position)).getName().length() > 0) {
                holder.text.setText(((PageItem) mPages.get(position)).getName());
            } else {
                holder.text.setText(String.valueOf(position));
            }
        } else {
            if (holder.itemRef != null) {
                layoutView = holder.itemRef.get();
            }
            if (layoutView != null) {
                layoutView.setVisibility(View.GONE);
            }
            // This must run before setImage, because setValues reads the holder back through
            // mChilds.get(nr).
            mChilds.set(position, holder);
            holder.position = position;
            setImage(holder, position);
        }
    }

    private ItemHolder createItemHolder(View v) {
        ItemHolder itemHolder = new ItemHolder();
        if (v != null) {
            itemHolder.image = (ImageView) v.findViewById(R.id.img_item_list);
            itemHolder.text = (TextView) v.findViewById(R.id.tv_item_list);
        }
        return itemHolder;
    }

    private View createItemView(View convertView) {
        LayoutInflater li = LayoutInflater.from(mContext);
        return li.inflate(R.layout.item_list_img_txt, null);
    }

    private void setImage(ItemHolder holder, int itemNr) {
        setValues(itemNr);
    }

    private void setValues(int nr) {
        String title;
        if (singlePdf) {
            PageItem pageIt = (PageItem) mPages.get(nr);
            title = pageIt.getName();
            if (title == null || title.length() < 1) {
                title = String.valueOf(nr + 1);
            }
            mChilds.get(nr).image.setImageBitmap(getLocalBitmap(null, nr));
        } else {
            PageItem pageIt = (PageItem) mPages.get(nr);
            title = pageIt.getName();
            if (title == null || title.length() < 1) {
                title = String.valueOf(nr + 1);
            }
            mChilds.get(nr).image.setImageBitmap(getLocalBitmap(mPages.get(nr).getStorageNameFile(), nr));
        }

        mChilds.get(nr).text.setText(title);
    }

    /**
     * Each position gets the thumbnail of its own page; fileName is not read.
     */
    private Bitmap getLocalBitmap(String fileName, int position) {
        return BookletUtils.getPageThumb(mPages.get(position));
    }

    /**
     * bp.getPage() must be a valid index into mChilds. A null pack, a row whose holder has no
     * image view, or one whose holder now shows another position, is ignored.
     */
    public void setImage(IBitmapPack bp) {
        if (bp != null && mChilds.get(bp.getPage()).image != null && mChilds.get(bp.getPage()).position == bp.getPage())
            mChilds.get(bp.getPage()).image.setImageBitmap(bp.getBitmap());
    }

    /**
     * A null list is ignored. Only mPages changes: mChilds keeps the size set in the constructor,
     * so positions past that size make set() in updateItemView throw. Observers are not notified
     * here.
     */
    public void setList(List<IPageLoaderItem> searchList) {
        if (searchList != null) {
            mPages = searchList;
        }
    }

}
