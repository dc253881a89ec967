package app.model;

/**
 * Event: Tells the screens that the music panel closed.
 */
public class Timeline {
}
