package event;

/**
 * Event: the effect screen's playback state: the timeline position, the total duration, the
 * number of effect clips and the state type.
 */
public class PlaybackInfo {
    public int type;
    public int count;
    public long position;
    public long duration;
}
