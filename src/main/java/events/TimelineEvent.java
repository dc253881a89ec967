package events;

/**
 * Event: a timeline screen was opened.
 */
public class TimelineEvent {
}
