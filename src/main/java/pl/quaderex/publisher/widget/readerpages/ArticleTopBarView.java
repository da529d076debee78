/*
 * Top bar for the article reader: it inflates its layout into this frame and wires three
 * TopBarButtons for back, text size up and text size down. A button click reaches
 * mOnTopBarButtonClicked as the drawable id that init set as its icon, and is passed to the
 * registered OnArticleTopBarClicked as onRetrunButtonClicked or as changeSize with plus or minus
 * mStep. Clicks before a listener is set are ignored. hideReturnButton needs the references from
 * init, which destroy clears.
 */
package pl.quaderex.publisher.widget.readerpages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import pl.talvivan.R;
import pl.quaderex.publisher.widget.topbar.TopBarButton;

public class ArticleTopBarView extends FrameLayout {

    /**
     * Implemented by the screen showing the article; changeSize receives a signed step, positive
     * for larger text.
     */
    public interface OnArticleTopBarClicked {
        void changeSize(int step);
        void onRetrunButtonClicked();
    }

    private OnArticleTopBarClicked mOnArticleTopBarClicked = null;

    private TopBarButton mReturnButton = null;
    private TopBarButton mSizeUp = null;
    private TopBarButton mSizeDown = null;
    private LinearLayout mSeparator;

    /**
     * Size change per click; size up sends +5 and size down sends -5.
     */
    private int mStep = 5;

    public ArticleTopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ArticleTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArticleTopBarView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views to this frame, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.top_bar_article, this);

        mReturnButton = ((TopBarButton)findViewById(R.id.btn_topbar_article_back));
        mSizeUp = ((TopBarButton)findViewById(R.id.btn_topbar_article_size_up));
        mSizeDown = ((TopBarButton)findViewById(R.id.btn_topbar_article_size_down));
        mSeparator = ((LinearLayout) findViewById(R.id.ll_separator_topbar_article_back));

        mReturnButton.setOnTopBarButtonClicked(mOnTopBarButtonClicked);
        mSizeUp.setOnTopBarButtonClicked(mOnTopBarButtonClicked);
        mSizeDown.setOnTopBarButtonClicked(mOnTopBarButtonClicked);

        mReturnButton.setIcon(getContext(), R.drawable.arrow_back_blue, false);
        mSizeUp.setIcon(getContext(), R.drawable.icn_plus_size, false);
        mSizeDown.setIcon(getContext(), R.drawable.icn_minus_size, false);
    }

    public void setOnArticleTopBarClicked(OnArticleTopBarClicked onArticleTopBarClicked) {
        mOnArticleTopBarClicked = onArticleTopBarClicked;
    }

    /**
     * Cases match the drawable ids passed to setIcon in init, so changing an icon there also means
     * changing its case here.
     */
    TopBarButton.OnTopBarButtonClicked mOnTopBarButtonClicked = new TopBarButton.OnTopBarButtonClicked() {
        @Override
        public void onButtonCliced(int id) {
            switch (id) {
                case R.drawable.arrow_back_blue:
                    if (mOnArticleTopBarClicked != null) {
                        mOnArticleTopBarClicked.onRetrunButtonClicked();
                    }
                    break;
                case R.drawable.icn_plus_size:
                    if (mOnArticleTopBarClicked != null) {
                        mOnArticleTopBarClicked.changeSize(mStep);
                    }
                    break;
                case R.drawable.icn_minus_size:
                    if (mOnArticleTopBarClicked != null) {
                        mOnArticleTopBarClicked.changeSize(-mStep);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same three actions keyed by view id instead of icon id.
     */
    View.OnClickListener  clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_topbar_article_back:
                    if (mOnArticleTopBarClicked != null) {
                        mOnArticleTopBarClicked.onRetrunButtonClicked();
                    }
                    break;
                case R.id.btn_topbar_article_size_up:
                    if (mOnArticleTopBarClicked != null) {
                        mOnArticleTopBarClicked.changeSize(mStep);
                    }
                    break;
                case R.id.btn_topbar_article_size_down:
                    if (mOnArticleTopBarClicked != null) {
                        mOnArticleTopBarClicked.changeSize(-mStep);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the listener, the button references and both dispatchers; a click arriving afterwards
     * finds no listener.
     */
    public void destroy() {

        if (mOnArticleTopBarClicked != null) {
            mOnArticleTopBarClicked = null;
        }
        if (mReturnButton != null) {
            mReturnButton.setOnClickListener(null);
            mReturnButton = null;
        }
        if (mSizeUp != null) {
            mSizeUp.setOnClickListener(null);
            mSizeUp = null;
        }
        if (mSizeDown != null) {
            mSizeDown.setOnClickListener(null);
            mSizeDown = null;
        }
        mSeparator = null;
        clickListener = null;
        mOnTopBarButtonClicked = null;
    }

    /**
     * Hides the separator together with the back button so no divider is left alone at the edge of
     * the bar.
     */
    public void hideReturnButton() {
        mReturnButton.setVisibility(View.GONE);
        mSeparator.setVisibility(View.GONE);
    }
}
