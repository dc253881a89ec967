/*
 * Presents EffectClipManager's clips to a track view as a single row. The item list comes from the
 * manager in sorted order, and the current item is the manager's selected clip. Index lookups go
 * through the manager.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.track.TrackDataSourceAdapter;

import java.util.List;

public class TrackDataProvider extends TrackDataSourceAdapter {
    private final EffectClipManager timelineManager;
    private final Context appContext;

    public TrackDataProvider(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        timelineManager = EffectClipManager.getInstance(context);
    }

    @Override
    public List<? extends TimelineItem> getItemLists() {
        return timelineManager.getClipsSorted();
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int indexOf(TimelineItem item) {
        // Items that are not EffectClip always give -1.
        return item instanceof EffectClip
                ? timelineManager.indexOfClip((EffectClip) item) : -1;
    }

    @Override
    public TimelineItem getCurrentItem() {
        return this.timelineManager.getSelectedClip();
    }

    @Override
    public TimelineItem getItemByRow(int index) {
        // Ignores index and builds a new placeholder on every call, with source start 0 and times
        // from 0 to 100,000.
        EffectClip sticker = new EffectClip(null);
        sticker.setSourceStart(0);
        sticker.setStartTime(0);
        sticker.setEndTime(100 * 1000);
        return sticker;
    }
}
