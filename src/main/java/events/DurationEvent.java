package events;

/**
 * Event: the user entered a new image duration (seconds).
 */
public class DurationEvent {
    public final float duration;

    public DurationEvent(float duration) {
        this.duration = duration;
    }
}
