/*
 * Classifies GraphicItem instances by runtime type with instanceof and adds a hit test over the
 * items held by GraphicItemStore for a context. Every instanceof check returns false for null, so
 * any predicate here accepts null. The compound checks (trackable, grid selection, label text
 * changed) are built from the single-type checks.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.videoengine.PipItem;

import java.util.List;

public class GraphicItemUtils {
    public static boolean sEnabled;

    public static boolean isBorderedItem(GraphicItem item) {
        return item instanceof BorderedGraphicItem;
    }

    public static boolean isEffectItem(GraphicItem item) {
        return item instanceof BaseImageItem;
    }

    public static boolean isWatermarkItem(GraphicItem item) {
        return item instanceof WatermarkItem;
    }

    public static boolean isGridContainerShowingSelection(GraphicItem item) {
        return isGridContainerItem(item) && ((GridContainerItem) item).isShowSelection();
    }

    public static boolean isImageItem(GraphicItem item) {
        return item instanceof ImageItem;
    }

    public static boolean isLabelItem(GraphicItem item) {
        return item instanceof TextItem;
    }

    public static boolean isLabelNameChanged(Context context, GraphicItem item) {
        if (isLabelItem(item)) {
            TextItem text = (TextItem) item;
            // A TextItem counts as changed only when its text is non-empty and differs from the
            // placeholder from TextItem.getSpaceText; any other item yields false.
            return (TextUtils.equals(text.getText(), TextItem.getSpaceText(context)) || TextUtils.isEmpty(text.getText())) ? false : true;
        }
        return false;
    }

    public static boolean isMosaicItem(GraphicItem item) {
        return item instanceof MosaicItem;
    }

    public static boolean isStickerItem(GraphicItem item) {
        return item instanceof StickerItem;
    }

    public static boolean isGridImageItem(GraphicItem item) {
        return item instanceof GridImageItem;
    }

    public static boolean isGridContainerItem(GraphicItem item) {
        return item instanceof GridContainerItem;
    }

    public static boolean isPipItem(GraphicItem item) {
        return item instanceof PipItem;
    }

    public static boolean isTrackable(GraphicItem item) {
        // Only these four types are trackable; every other item type, and null, returns false.
        return isStickerItem(item) || isLabelItem(item) || isMosaicItem(item) || isImageItem(item);
    }

    public static boolean hasItemAtPoint(Context context, float x, float y) {
        List<GraphicItem> items = GraphicItemStore.getInstance(context).getItems();
        if (items != null && !items.isEmpty()) {
            for (GraphicItem i : items) {
                // Items matching isEffectItem are skipped, as are nulls and hidden items; the
                // first remaining item whose containsPoint accepts (x, y) ends the scan with true.
                if (!isEffectItem(i) && i != null && i.isVisible() && i.containsPoint(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
