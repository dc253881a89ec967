/*
 * Sizes the frame rect from LayoutSizeTracker's target size, less a bottom margin of 167 dp
 * converted to pixels.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Rect;

import app.util2.AppUtils;

/**
 * Provides the rect of the given ratio inside the target size, leaving a bottom margin.
 */
public class FrameRectProvider extends LayoutSizeTracker {
    private final int bottomMarginPx;

    public FrameRectProvider(Context context, boolean isPlaybackHelper) {
        super(context, 0, isPlaybackHelper);
        bottomMarginPx = AppUtils.dpToPx(context, 167.0F);
    }

    @Override
    public Rect getScaledRect(float scale) {
        Rect rect1 = new Rect(0, 0, targetSize.getWidth(), targetSize.getHeight() - bottomMarginPx);
        Rect bounding = RectUtils.scaleRect(rect1, scale);

        // If the scaled rect is at least as tall as the unscaled area, the area gives up
        // bottomOffset more from its bottom and is scaled again.
        if (bounding.height() >= rect1.height()) {
            rect1.bottom -= bottomOffset;
            bounding = RectUtils.scaleRect(rect1, scale);
        }
        return bounding;
    }
}
