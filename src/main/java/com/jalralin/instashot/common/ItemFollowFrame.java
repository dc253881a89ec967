/*
 * Supplies BaseFollowFrame with the graphic items of GraphicItemStore as its data source, a
 * one-frame minimum duration, and removal through the store's deleteItem. It mirrors the
 * effect-based follow frame but does no sorting.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.track.TrackDimens;

import java.util.List;

/**
 * Follow frame over the graphic items from GraphicItemStore, in the manager's own order.
 */
class ItemFollowFrame extends BaseFollowFrame {
    private final String followFrameTag = "ItemFollowFrame";
    private final GraphicItemStore itemManager;

    ItemFollowFrame(Context context, MediaClipManager mediaClipManager, ClipBoundaryPolicy conversionTimeProvider) {
        super(context, mediaClipManager, conversionTimeProvider);
        itemManager = GraphicItemStore.getInstance(context);
    }

    @Override
    List<? extends TimelineItem> getDataSource() {
        return itemManager.getItems();
    }

    @Override
    String tag() {
        return followFrameTag;
    }

    @Override
    long minDuration() {
        return TrackDimens.getFrameDurationUs();
    }

    /**
     * Both removal overloads cast to GraphicItem, so any other TimelineItem throws
     * ClassCastException. The list form deletes items in list order and stops at the first failing
     * cast.
     */
    @Override
    void removeDataSource(TimelineItem out) {
        itemManager.deleteItem((GraphicItem) out);
    }

    @Override
    void removeDataSource(List<? extends TimelineItem> removeList) {
        for (TimelineItem item : removeList) {
            itemManager.deleteItem((GraphicItem) item);
        }
    }

}
