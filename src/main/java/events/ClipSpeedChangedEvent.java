package events;

/**
 * Event: the speed of a clip was changed.
 */
public class ClipSpeedChangedEvent {
}
