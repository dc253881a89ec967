package com.jalralin.instashot.videoengine;

import android.content.Context;

/**
 * A media item held by AudioClipManager and stored in the draft's clip list: a PipItem under
 * the name its callers use, with the media clip it wraps as its clip info.
 */
public class AudioClipInfo extends PipItem {

    /** Name shown for the audio, and whether its length was matched to the slideshow's. */
    private String name;
    private boolean autoMatched;

    public AudioClipInfo(Context context) {
        super(context);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutoMatched(boolean autoMatched) {
        this.autoMatched = autoMatched;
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
