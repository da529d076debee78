/*
 * Carries no data; the library fragments post a new one to the event bus when a pull-to-refresh
 * fires.
 */
package pl.quaderex.publisher.talvivan.events;

public class GetDataEvent {
}
