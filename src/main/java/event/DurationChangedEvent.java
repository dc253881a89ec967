package event;

/**
 * Event: the project's total duration changed.
 */
public class DurationChangedEvent {
    public final long duration;

    public DurationChangedEvent(long duration) {
        this.duration = duration;
    }
}
