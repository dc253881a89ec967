package event;

/**
 * Event: the audio clip at an index is to be removed.
 */
public class RemoveAudioEvent {
    public final int index;

    public RemoveAudioEvent(int index) {
        this.index = index;
    }
}
