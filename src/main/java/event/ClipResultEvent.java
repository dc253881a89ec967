package event;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.entity.SaveVideoData;

/**
 * Event: a clip saved for the editor (a down-sampled placeholder or a smooth-video track) is ready,
 * or only the player's position is to be restored; info says which clip and where to seek.
 */
public class ClipResultEvent {
    public final SaveVideoData info;
    public final VideoClipItem clip;
    public final boolean seekOnly;

    public ClipResultEvent(SaveVideoData info, VideoClipItem clip, boolean seekOnly) {
        this.info = info;
        this.clip = clip;
        this.seekOnly = seekOnly;
    }
}
