/*
 * Adapts PipClipManager and the canvas selection of ItemManager to the MediaClipTimeProvider calls
 * made by the timeline. Items and indices come from a fresh copy of the pip list on each call. The
 * track count grows with the highest row in use, and each track query gets a new placeholder item.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.PlaceholderItem;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.track.MediaClipTimeProvider;

import graphics.timeline.TimelineLayoutUtils;

import java.util.List;

/**
 * Feeds the pip tracks of the timeline with the items of {@link PipClipManager}; the current item
 * is the pip item selected on the canvas.
 */
public class PipTrackProvider extends MediaClipTimeProvider {

    private final Context appContext;
    private final PipClipManager pipManager;
    private final ItemManager itemManager;

    public PipTrackProvider(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        pipManager = PipClipManager.getInstance(context);
        itemManager = ItemManager.getInstance(context);
    }

    @Override
    public List<? extends TimelineItem> getItems() {
        return pipManager.getItemsCopy();
    }

    @Override
    public int getTrackCount() {
        // At least two tracks, or one more than the highest row; for example, rows 0 and 3 give 4.
        int count = 2;
        for (PipItem item : pipManager.getItemsCopy()) {
            count = Math.max(count, item.getRow() + 1);
        }
        return count;
    }

    @Override
    public TimelineItem getCurrentItem() {
        GraphicItem selected = itemManager.getSelectedItem();
        // A selected canvas item that is not a PipItem gives no current item.
        return selected instanceof PipItem ? selected : null;
    }

    @Override
    public TimelineItem getItemOnTrack(int trackIndex) {
        PlaceholderItem placeholder = new PlaceholderItem(appContext);
        TimelineLayoutUtils.setItemTimes(placeholder, 0L, 0L, 100000L);
        return placeholder;
    }

    @Override
    public int getItemIndex(TimelineItem item) {
        // Searches a copy of the pip list, so the index follows PipClipManager's order; a pip item
        // not in the list gives -1.
        return item instanceof PipItem ? pipManager.getItemsCopy().indexOf(item) : -1;
    }
}
