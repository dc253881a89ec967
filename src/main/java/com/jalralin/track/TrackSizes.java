/*
 * Holds the timeline's pixel and timing constants, converting each dp size once against the
 * application context when the class first loads and exposing them through static getters. Screen
 * width is the only mutable value: it is read at load time and again only through
 * refreshScreenWidth, and the center and edge getters derive from it on every call, so they follow
 * a refresh while every other constant keeps its load-time value.
 */
package com.jalralin.track;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

import java.util.concurrent.TimeUnit;

import app.util2.AppUtils;

public class TrackSizes {
    /**
     * Not final, so refreshScreenWidth can replace it; the other sizes are fixed for the life of
     * the process.
     */
    private static float screenWidth;
    private static final float thinLine;
    private static final float startOffset;
    private static final float centerOffset;
    private static final int smallGap;
    private static final int cellHeight;
    private static final float zoomStep;
    private static final float snapThreshold;
    private static final long frameIntervalMicros;
    private static final float thumbSize;
    private static final int itemMinWidth;
    private static final int handleHeight;
    private static final int dividerWidth;
    private static final int rowHeaderWidth;
    private static final int maxTrackWidth;
    static {
        Context context = InstashotApplication.getAppContext();
        screenWidth = app.util3.AppUtils.getScreenWidth(context);
        thinLine = AppUtils.dpToPx(context, 1.0f);
        // Negative, so anything placed at this offset starts slightly before the reference edge.
        startOffset = AppUtils.dpToPx(context, -4.0f);
        centerOffset = AppUtils.dpToPx(context, 35.0f);
        smallGap = AppUtils.dpToPx(context, 8.0f);
        cellHeight = AppUtils.dpToPx(context, 32.0f);
        // Uses the float variant of the conversion, as does the next line, unlike the other sizes.
        zoomStep = AppUtils.dpToPxFloat(context, 1.6f);
        snapThreshold = AppUtils.dpToPxFloat(context, 200.0f);
        // Duration of one frame at 30 fps
        frameIntervalMicros = TimeUnit.SECONDS.toMicros(1L)/30L;
        thumbSize = AppUtils.dpToPx(context, 30f);
        itemMinWidth = AppUtils.dpToPx(context, 64f);
        handleHeight = AppUtils.dpToPx(context, 44f);
        dividerWidth = AppUtils.dpToPx(context, 1f);
        rowHeaderWidth = AppUtils.dpToPx(context, 44f);
        maxTrackWidth = AppUtils.dpToPx(context, 360.0f);
    }

    public static int getRowHeaderWidth() {
        return rowHeaderWidth;
    }

    public static int getDividerWidth() {
        return dividerWidth;
    }

    public static long getAutoScrollDelayMicros() {
        // 3 s expressed as 3,000,000 µs, computed on each call.
        return TimeUnit.SECONDS.toMicros(3);
    }

    public static float getThumbSizeDp() {
        // Converts 30 dp again on every call with the current app context instead of returning the
        // cached thumbSize.
        return AppUtils.dpToPx(InstashotApplication.getAppContext(), 30.0f);
    }

    public static float getStartOffset() {
        return startOffset;
    }

    public static float getCenterOffset() {
        return centerOffset;
    }

    public static float getSnapThreshold() {
        return snapThreshold;
    }

    public static int getMaxTrackWidth() {
        return maxTrackWidth;
    }

    public static long getFrameIntervalMicros() {
        return frameIntervalMicros;
    }

    public static float getZoomStep() {
        return zoomStep;
    }

    public static long getIdleTimeoutMicros() {
        // 100,000 µs, that is 0.1 s.
        return 100_000L;
    }

    public static float getThinLine() {
        return thinLine;
    }

    public static int getHandleHeight() {
        return handleHeight;
    }

    public static int getItemMinWidth() {
        return itemMinWidth;
    }

    // The shortest an item may be cut to: 0.1 s, as the clip splits use.
    public static long getMinItemDuration() {
        return 100000L;
    }

    public static int getCellHeight() {
        return cellHeight;
    }

    public static float getThumbSize() {
        return thumbSize;
    }

    public static int getSmallGap() {
        return smallGap;
    }

    public static float getScreenWidth() {
        return screenWidth;
    }

    public static float getLeftEdgeOffset() {
        // For example, a 1080 px screen with centerOffset resolving to 105 px gives 540 - 105 =
        // 435.
        return getScreenWidth() / 2f - centerOffset;
    }

    public static float getHalfScreenWidth() {
        return getScreenWidth() / 2f;
    }

    public static float getScreenCenterX() {
        // Same value as getHalfScreenWidth.
        return getScreenWidth() / 2f;
    }

    public static void refreshScreenWidth(Context context) {
        // Call after the display width changes; values derived from the width pick it up because
        // they read it through getScreenWidth.
        screenWidth = app.util3.AppUtils.getScreenWidth(context);
    }
}
