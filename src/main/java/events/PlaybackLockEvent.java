package events;

/**
 * Event: playback is locked or unlocked.
 */
public class PlaybackLockEvent {
    public final boolean locked;

    public PlaybackLockEvent(boolean locked) {
        this.locked = locked;
    }
}
