package events;

/**
 * Event: a graphic item was edited and its views must be refreshed.
 */
public class ItemUpdateEvent {
}
