package app.event;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Event: the clip at the given index was edited and its new state is applied.
 */
public class ClipUpdateEvent {
    public final int index;
    public final VideoClip clip;
    public final boolean replace;
    public final boolean refresh;

    public ClipUpdateEvent(int index, VideoClip clip, boolean replace, boolean refresh) {
        this.index = index;
        this.clip = clip;
        this.replace = replace;
        this.refresh = refresh;
    }
}
