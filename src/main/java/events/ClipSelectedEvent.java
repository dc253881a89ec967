package events;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Event: a clip of the timeline was selected, by its index and a copy of the clip.
 */
public class ClipSelectedEvent {
    public final int index;
    public final VideoClip clip;
    public final boolean replace;

    public ClipSelectedEvent(int index, VideoClip clip, boolean replace) {
        this.index = index;
        this.clip = clip;
        this.replace = replace;
    }
}
