package app.model;

/**
 * Event: Asks the canvas panel to refresh its view.
 */
public class Sticker {
}
