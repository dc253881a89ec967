package events;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.entity.VideoEditParams;

/**
 * Event: an export of a clip ended with its result (null when cancelled) and the parameters it used.
 */
public class ExportEvent {
    public final VideoClipItem result;
    public final VideoEditParams params;
    public final boolean cancelled;

    public ExportEvent(VideoClipItem result, VideoEditParams params, boolean cancelled) {
        this.result = result;
        this.params = params;
        this.cancelled = cancelled;
    }
}
