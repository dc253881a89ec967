package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import strings.StringDecoder;

public class ItemTypes {
    private static final String TAG = StringDecoder.decode("", "");
    public static boolean debugEnabled = false;

    public static boolean isSticker(GalreRa item) {
        return item instanceof ImageItem;
    }

    public static boolean isPhoto(GalreRa item) {
        return item instanceof BorderedGalreRa;
    }

    public static boolean isVideo(GalreRa item) {
        return item instanceof ItemGroup;
    }

    public static boolean isAudio(GalreRa item) {
        return item instanceof ShapeGalreRa;
    }

    public static boolean isEffect(GalreRa item) {
        return item instanceof TexturedGalreRa;
    }

    public static boolean isImage(GalreRa item) {
        return item instanceof ImageItem4;
    }

    public static boolean isMediaOverlay(GalreRa item) {
        return isGif(item) || isText(item) || isImage(item) || isSticker(item);
    }

    public static boolean isGif(GalreRa item) {
        return item instanceof StickerItem;
    }

    public static boolean isText(GalreRa item) {
        return item instanceof TextItem;
    }

    public static boolean hasCustomText(Context context, GalreRa item) {
        return isText(item)
                && !TextUtils.equals(((TextItem) item).getText(), TextItem.getSpaceText(context))
                && !TextUtils.isEmpty(((TextItem) item).getText());
    }

    public static boolean isTouchingItem(Context context, float x, float y) {
        List<GalreRa> items = ItemManager.getInstance(context).getItems();
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (GalreRa item : items) {
            if (isEffect(item)){
                continue;
            }
            if (item != null && item.isVisible2() && item.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideoMuted(GalreRa item) {
        return item instanceof ItemGroup && ((ItemGroup) item).isLocked2();
    }

    public static boolean isColor(GalreRa item) {
        return item instanceof ImageItem3;
    }
}
