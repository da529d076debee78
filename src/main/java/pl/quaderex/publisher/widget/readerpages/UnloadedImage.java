/*
 * A plain ProgressBar subclass with only the layout-inflation constructor, so it is created from
 * XML layouts with their attributes.
 */
package pl.quaderex.publisher.widget.readerpages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Shown in place of content that has not loaded yet: a spinning progress indicator.
 */
public class UnloadedImage extends ProgressBar {

    public UnloadedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
