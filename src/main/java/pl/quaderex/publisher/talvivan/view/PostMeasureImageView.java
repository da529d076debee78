/*
 * ImageView that loads its drawable through Picasso only after its first measure, so the bitmap is
 * resized to the view's measured size and centered inside it. setImageId only stores the id; the
 * load uses whatever id is set when onMeasure first runs.
 */
package pl.quaderex.publisher.talvivan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PostMeasureImageView extends ImageView {

	/**
	 * Set after the first load, so later measure passes do not start new loads.
	 */
	private boolean measured;

	private int mImageRes;

	public PostMeasureImageView(Context context) {
		super(context);
	}

	public PostMeasureImageView(Context context, AttributeSet set) {
		super(context, set);
	}

	public PostMeasureImageView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	/**
	 * We need to override this method to load the specified res from resources
	 * after ImageView has been measured.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!measured) {
			postLoadBitmapResource();
			measured = true;
		}
	}

	public void setImageId(int res) {
		mImageRes = res;
	}

	private void postLoadBitmapResource() {
		Picasso.with(getContext()).load(mImageRes).resize(getMeasuredWidth(), getMeasuredHeight()).centerInside()
				.into(this);
	}

	public int getImageId() {
		return mImageRes;
	}

}
