package events;

import com.jalralin.instashot.common.VideoClipItem;

/**
 * Event: a clip job ended with the clip (null when cancelled) for a track index and the saved position.
 */
public class ClipResultEvent {
    public final VideoClipItem clip;
    public final int trackIndex;
    public final long position;
    public final boolean cancelled;

    public ClipResultEvent(VideoClipItem clip, int trackIndex, long position, boolean cancelled) {
        this.clip = clip;
        this.trackIndex = trackIndex;
        this.position = position;
        this.cancelled = cancelled;
    }
}
