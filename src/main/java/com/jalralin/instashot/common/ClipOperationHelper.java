/*
 * Exposes ClipManager3's clips to MediaClipTimeProvider as a single track. The item list and the
 * current item come straight from the manager's shared instance, and index lookup is delegated to
 * it.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import java.util.List;

import com.jalralin.track.MediaClipTimeProvider;

/**
 * Provides the items of {@link ClipManager3}.
 * 提供 {@link ClipManager3} 的项。
 */
public class ClipOperationHelper extends MediaClipTimeProvider {
    private final Context appContext;
    private final ClipManager3 clipManager;

    public ClipOperationHelper(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        clipManager = ClipManager3.getInstance(context);
    }

    @Override
    public List<? extends com.jalralin.graphics.entity.ClipItem> getItems() {
        return clipManager.getSortedItems();
    }

    @Override
    public int getTrackCount() {
        return 1;
    }

    @Override
    public com.jalralin.graphics.entity.ClipItem getCurrentItem() {
        return clipManager.getCurrentItem();
    }

    @Override
    public com.jalralin.graphics.entity.ClipItem getItemOnTrack(int trackIndex) {
        // Builds a new ClipItem on every call regardless of trackIndex, placed at 0 on the
        // timeline with a trim range of 0 to 100000.
        ClipItem item = new ClipItem(null);
        item.setTimelineStart(0L);
        item.setTrimStart(0L);
        item.setTrimEnd(100000L);
        return item;
    }

    @Override
    public int getItemIndex(com.jalralin.graphics.entity.TimelineItem item) {
        // Only this package's ClipItem is searched for in the manager; any other TimelineItem
        // yields -1.
        if (item instanceof ClipItem) {
            return clipManager.indexOf((ClipItem) item);
        }
        return -1;
    }
}
