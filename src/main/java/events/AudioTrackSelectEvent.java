package events;

/**
 * Event: an audio file was picked for the given audio track.
 */
public class AudioTrackSelectEvent {
    public String path;
    public int trackIndex;
}
