package app.model;

/**
 * Event: Asks the screens to refresh after the app's storage state changed.
 */
public class Caption {
}
