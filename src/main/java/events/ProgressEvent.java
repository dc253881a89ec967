package events;

/**
 * Event: a task of the given type progressed to a percentage.
 */
public class ProgressEvent {
    public final int type;
    public final int percent;

    public ProgressEvent(int type, int percent) {
        this.type = type;
        this.percent = percent;
    }
}
