package events;

/**
 * Event: the timeline changed and now lasts the given total duration (microseconds).
 */
public class TimelineChangedEvent {
    public final long totalDuration;

    public TimelineChangedEvent(long totalDuration) {
        this.totalDuration = totalDuration;
    }
}
