package ratioevents;

/**
 * Event: the project's canvas ratio changed.
 */
public class RatioChangedEvent {
}
