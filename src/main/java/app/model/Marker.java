package app.model;

/**
 * Event: Asks the media selection to apply its choice after the premium page closed.
 */
public class Marker {
}
