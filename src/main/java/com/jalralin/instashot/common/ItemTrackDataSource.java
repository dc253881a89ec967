/*
 * Selection and index lookups are delegated to the store as well. Only the row count is computed
 * here, and getItemByRow returns a fresh placeholder rather than a stored item.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.EmptyGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.track.TrackDataSourceAdapter;

import java.util.List;

import timeline.ItemWidthUtils;

/**
 * Track data source backed by the shared GraphicItemStore; rows and items come straight from its
 * item list.
 */
public class ItemTrackDataSource extends TrackDataSourceAdapter {

    private Context mContext;
    private GraphicItemStore itemManager;

    public ItemTrackDataSource(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        itemManager = GraphicItemStore.getInstance(context);
    }

    @Override
    public List<? extends TimelineItem> getItemLists() {
        return itemManager.getItems();
    }

    @Override
    public int getRowCount() {
        // At least two rows are reported even when the store is empty; otherwise the count is the
        // highest row plus one, so items on rows 0 and 4 give 5.
        int rows = 2;
        for (GraphicItem item : itemManager.getItems()) {
            rows = Math.max(rows, item.getRow() + 1);
        }
        return rows;
    }

    @Override
    public int indexOf(TimelineItem anyItem) {
        // Anything that is not a GraphicItem, null included, gives -1 without asking the store.
        if (anyItem instanceof GraphicItem) {
            return itemManager.indexOfItem((GraphicItem) anyItem);
        }
        return -1;
    }

    @Override
    public TimelineItem getCurrentItem() {
        return itemManager.getSelectedItem();
    }

    @Override
    public TimelineItem getItemByRow(int rowIndex) {
        // The row index is ignored: every call builds a new EmptyGraphicItem on the application
        // context, with the width values 0, 0 and 100000 applied.
        EmptyGraphicItem emptyItem = new EmptyGraphicItem(mContext);
        ItemWidthUtils.applyWidth(emptyItem, 0L, 0L, 100000L);
        return emptyItem;
    }

}
