package event;

/**
 * Event: the trim of the clip at an index was cancelled, so the clip stays as it was.
 */
public class CancelTrimEvent {
    public final int index;

    public CancelTrimEvent(int index) {
        this.index = index;
    }
}
