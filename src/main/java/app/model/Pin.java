package app.model;

/**
 * Event: Tells the screens that the media selection was pinned open.
 */
public class Pin {
}
