/*
 * Immutable bus event carrying one ImageView, handed as it is to whoever receives the post.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.widget.ImageView;

import pl.quaderex.publisher.talvivan.events.BaseEvent;

/**
 * Bus event of a drawer row's arrow image, which LibraryActivity shows as the current row's mark.
 */
public class MenuItemInit extends BaseEvent {

	private final ImageView mImage;

	public MenuItemInit(ImageView image) {
		mImage = image;
	}

	public ImageView getImage() {
		return mImage;
	}
}
