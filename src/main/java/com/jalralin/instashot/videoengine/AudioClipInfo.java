package com.jalralin.instashot.videoengine;

import android.content.Context;

/**
 * A media item held by AudioClipManager (the picture-in-picture clips) and stored in the draft's
 * pip clip list: a PipItem under the name its callers use, with the media clip it wraps as its
 * clip info. The editor's music clips are ClipManager's CopiedClips.
 */
public class AudioClipInfo extends PipItem {

    public AudioClipInfo(Context context) {
        super(context);
    }

    /**
     * Rebuilds the clip's time mapping after a speed change; the item's duration follows the clip.
     */
    public void applySpeed() {
        clip.updateTimeMapper();
        clip.updateMaxOverlap();
    }

    /**
     * Cuts the item so it ends at the given timeline time; an end at or past the current one
     * leaves it as it is.
     */
    public void setTimelineEnd(long timelineEnd) {
        if (timelineEnd >= getSourceEnd()) {
            return;
        }
        long timelineSpan = Math.max(0, timelineEnd - getSourceStart());
        setEndTime(clip.getStartTime() + (long) (timelineSpan * clip.getSpeed()));
    }
}
