/*
 * Static runtime-type predicates over GraphicItem, most being a single instanceof check, so a null
 * item yields false. isMediaOverlay and hasCustomText combine checks, and isTouchingItem hit-tests
 * the ItemManager's item list.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import strings.StringDecoder;

public class ItemTypes {
    private static final String TAG = StringDecoder.decode("", "");
    public static boolean debugEnabled = false;

    public static boolean isSticker(GraphicItem item) {
        return item instanceof ImageItem;
    }

    public static boolean isPhoto(GraphicItem item) {
        return item instanceof BorderedGraphicItem;
    }

    public static boolean isVideo(GraphicItem item) {
        return item instanceof ItemGroup;
    }

    public static boolean isAudio(GraphicItem item) {
        return item instanceof ShapeGraphicItem;
    }

    public static boolean isEffect(GraphicItem item) {
        return item instanceof TexturedGraphicItem;
    }

    public static boolean isImage(GraphicItem item) {
        return item instanceof ImageItem4;
    }

    public static boolean isMediaOverlay(GraphicItem item) {
        // True if any of the four checks matches.
        return isGif(item) || isText(item) || isImage(item) || isSticker(item);
    }

    public static boolean isGif(GraphicItem item) {
        return item instanceof StickerItem;
    }

    public static boolean isText(GraphicItem item) {
        return item instanceof TextItem;
    }

    public static boolean hasCustomText(Context context, GraphicItem item) {
        // True only for a TextItem whose text is non-empty and differs from the placeholder
        // returned by getSpaceText.
        return isText(item)
                && !TextUtils.equals(((TextItem) item).getText(), TextItem.getSpaceText(context))
                && !TextUtils.isEmpty(((TextItem) item).getText());
    }

    /**
     * Returns false for a null or empty list. It skips items that pass isEffect, null entries and
     * items that are not visible, and returns true on the first item containing the point.
     */
    public static boolean isTouchingItem(Context context, float x, float y) {
        List<GraphicItem> items = ItemManager.getInstance(context).getItems();
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (GraphicItem item : items) {
            if (isEffect(item)){
                continue;
            }
            if (item != null && item.isVisible2() && item.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideoMuted(GraphicItem item) {
        // Requires both an ItemGroup and isLocked2 returning true.
        return item instanceof ItemGroup && ((ItemGroup) item).isLocked2();
    }

    public static boolean isColor(GraphicItem item) {
        return item instanceof ImageItem3;
    }
}
