/*
 * Exposes graphic items from the ItemManager singleton to the timeline as a MediaClipTimeProvider.
 * The manager's selected item is the current one, and indices come from the manager. The track
 * count grows with the highest row in use.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.PlaceholderItem;
import com.jalralin.track.MediaClipTimeProvider;

import graphics.timeline.TimelineLayoutUtils;

import java.util.List;

public class ImageTrackProvider extends MediaClipTimeProvider {

    private Context appContext;
    private ItemManager imageManager;

    public ImageTrackProvider(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        imageManager = ItemManager.getInstance(context);
    }

    @Override
    public List<? extends TimelineItem> getItems() {
        return imageManager.getItems();
    }

    @Override
    public int getTrackCount() {
        // At least two tracks, or one more than the highest row in use: rows 0 and 3 give 4.
        int i = 2;
        for (GraphicItem item : imageManager.getItems()) {
            i = Math.max(i, item.getRow() + 1);
        }
        return i;
    }

    @Override
    public TimelineItem getCurrentItem() {
        return imageManager.getSelectedItem();
    }

    @Override
    public TimelineItem getItemOnTrack(int trackIndex) {
        // Makes a new placeholder on every call, whatever trackIndex is, and passes 0, 0 and
        // 100000 to setItemTimes.
        PlaceholderItem placeholder = new PlaceholderItem(appContext);
        TimelineLayoutUtils.setItemTimes(placeholder, 0L, 0L, 100000L);
        return placeholder;
    }

    @Override
    public int getItemIndex(TimelineItem item) {
        // Items that are not GraphicItem instances get -1.
        if (item instanceof GraphicItem) {
            return imageManager.indexOfItem((GraphicItem) item);
        }
        return -1;
    }
}
