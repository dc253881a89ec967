package events;

/**
 * Event: the media lists must be loaded again.
 */
public class RefreshEvent {
}
