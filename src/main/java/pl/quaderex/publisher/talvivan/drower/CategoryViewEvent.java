/*
 * Event carrying the arrow ImageView of a clicked CategoryView, which posts it on the event bus
 * just before posting the category itself.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.widget.ImageView;

import pl.quaderex.publisher.talvivan.events.BaseEvent;

public class CategoryViewEvent extends BaseEvent{

	
	private ImageView mView;
	public CategoryViewEvent(ImageView view) {
		super();
		
		setView(view);
		
	}
	public ImageView getView() {
		return mView;
	}
	public void setView(ImageView mView) {
		this.mView = mView;
	}




}
