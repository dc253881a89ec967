/*
 * Pushes a new playback position to the movable graphic items and redraws them. For each item in
 * the shared GraphicItemStore, map sets the item's time to the position's revisePositionUs. It
 * skips watermark, picture-in-picture and locked items, then asks the ItemView to redraw.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.view.View;

import app.compositor.PositionInfo;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.PipItem;

public class ItemParamUpdater extends Mapper<PositionInfo, Void> {

    private GraphicItemStore itemManager;
    private MediaClipManager appSettings;
    private ItemView itemView;

    public ItemParamUpdater(Context context, ItemView itemView) {
        this.itemManager = GraphicItemStore.getInstance(context);
        this.appSettings = MediaClipManager.getInstance(context);
        this.itemView = itemView;
    }

    @Override
    public Void map(PositionInfo currentPosInfo) {
        for (GraphicItem item : itemManager.getItems()) {
            // skip WatermarkItem & PipItem
            if (item instanceof WatermarkItem || item instanceof PipItem) {
                continue;
            }
            // skip locked items
            if (item.isLocked()) {
                continue;
            }
            // Only items that pass both filters follow the playhead, so skipped items keep
            // whatever time they already had.
            item.setTime(currentPosInfo.revisePositionUs);
        }
        View view = this.itemView;
        if (view != null) {
            // postInvalidate queues a redraw and can be called off the UI thread.
            view.postInvalidate();
        }
        // The result type is Void, so null is the only possible return value.
        return null;
    }
}
