package pl.quaderex.publisher.talvivan.events;

/**
 * Base of the events posted on EventBusProvider's bus.
 */
public class BaseEvent {
}
