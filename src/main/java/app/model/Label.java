package app.model;

/**
 * Event: Asks the draft list to reload its media.
 */
public class Label {
}
