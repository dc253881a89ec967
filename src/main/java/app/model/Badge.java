package app.model;

/**
 * Event: A template's unlock state changed.
 */
public class Badge {
}
