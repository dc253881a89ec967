package app.text;

/**
 * Event: The draft list has become empty.
 */
public class DraftsEmptyEvent {
}
