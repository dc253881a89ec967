package event;

/**
 * Event: a clip of the project points at a file that is gone.
 */
public class MissingResourceEvent {
}
