/*
 * Maps a compositor position to copies of the mosaic items shown at that time. findItemsAt filters
 * the store's overlay items to touchable MosaicItems, and map copies each match into a new
 * MosaicItem. Both result lists are fields that are cleared on every call, so a returned list is
 * overwritten by the next call.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;

import app.compositor.PositionInfo;

import java.util.ArrayList;
import java.util.List;

public class TimelineItemQuery extends Mapper<PositionInfo, List<MosaicItem>> {

    private final GraphicItemStore itemManager;
    private final List<MosaicItem> matchedItems;
    private final List<MosaicItem> copiedItems;
    private Context context;

    public TimelineItemQuery(Context context) {
        matchedItems = new ArrayList<>();
        copiedItems = new ArrayList<>();
        this.context = context;
        itemManager = GraphicItemStore.getInstance(context);
    }

    @Override
    public List<MosaicItem> map(PositionInfo t) {
        copiedItems.clear();
        List<MosaicItem> result = findItemsAt(t.revisePositionUs);
        if (result != null && !result.isEmpty()) {
            for (MosaicItem item : result) {
                MosaicItem copy = new MosaicItem(context);
                copy.copyFrom(item);
                copiedItems.add(copy);
            }
        }
        return copiedItems;
    }

    public List<MosaicItem> findItemsAt(long position) {
        matchedItems.clear();
        List<GraphicItem> all = itemManager.getOverlayItems();
        for (GraphicItem item : all) {
            if (!(item instanceof MosaicItem)) {
                continue;
            }
            if (item.isTouchable() && isVisibleAt((MosaicItem) item, position)) {
                matchedItems.add((MosaicItem) item);
            }
        }
        return matchedItems;
    }

    private boolean isVisibleAt(MosaicItem item, long time) {
        // An active item matches at any time; otherwise the end is exclusive: with start 1000 and
        // end 2000, 1999 matches and 2000 does not.
        return item.isActive() || (time >= item.getStartTime() && time < item.getEndTime());
    }
}
