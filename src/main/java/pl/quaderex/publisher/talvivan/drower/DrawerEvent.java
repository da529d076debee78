/*
 * Immutable bus event carrying one int; subscribers read it with getId once it is posted.
 */
package pl.quaderex.publisher.talvivan.drower;

import pl.quaderex.publisher.talvivan.events.BaseEvent;

/**
 * Bus event of a tap on a drawer row that holds a category tree. Its id is the row's category type
 * (1 rental, 2 categories).
 */
public class DrawerEvent extends BaseEvent {

	private final int mId;

	public DrawerEvent(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
