/*
 * Exposes the audio clips held by the ClipManager singleton to the timeline as a
 * MediaClipTimeProvider. Items come back already sorted by the manager, and the current clip is
 * the manager's current clip. The track count is fixed at four.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.track.MediaClipTimeProvider;

import java.util.List;

public class AudioTrackProvider extends MediaClipTimeProvider {

    private Context appContext;
    private ClipManager audioManager;

    public AudioTrackProvider(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        audioManager = ClipManager.getInstance(context);
    }

    @Override
    public List<? extends ClipItem> getItems() {
        return audioManager.getSortedClips();
    }

    @Override
    public int getTrackCount() {
        return 4;
    }

    @Override
    public ClipItem getCurrentItem() {
        return audioManager.getCurrentClip();
    }

    @Override
    public ClipItem getItemOnTrack(int trackIndex) {
        CopiedClip item = new CopiedClip(null);
        item.setPath(null);
        item.setTimelineStart(0L);
        item.setDuration(100000L);
        item.setTrimStart(0L);
        item.setTrimEnd(100000L);

        return item;
    }

    @Override
    public int getItemIndex(com.jalralin.graphics.entity.TimelineItem item) {
        // Only CopiedClip instances are looked up in the manager; any other item yields -1.
        if (item instanceof CopiedClip) {
            return audioManager.indexOfClip((CopiedClip) item);
        }
        return -1;
    }
}
