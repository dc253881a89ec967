package events;

/**
 * Event: the app language was changed.
 */
public class LanguageChangeEvent {
}
