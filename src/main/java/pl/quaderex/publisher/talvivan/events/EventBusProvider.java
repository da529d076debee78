/*
 * Always returns EventBus.getDefault(), so all callers of this method register, unregister and
 * post on the same bus.
 */
package pl.quaderex.publisher.talvivan.events;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus: EventBus's default bus, on which the activities register.
 */
public class EventBusProvider {

	public static EventBus getInstance() {
		return EventBus.getDefault();
	}
}
