/*
 * Holds the timeline's pixel dimensions and timing constants as statics. A static initializer
 * computes them once from the application context when the class is first used. Only screenWidth
 * can change afterwards, through refreshScreenWidth. The getters that derive positions from it,
 * such as getCenterX, getHalfScreenWidth and getLeftHandleX, always reflect the latest width.
 */
package com.jalralin.track;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

import java.util.concurrent.TimeUnit;

import app.util3.AppUtils;

public class TrackDimens {
    /**
     * Not final, unlike the other fields, so refreshScreenWidth can replace it. Values already
     * copied from it, such as BaseTimelineItem.baselineTime, are not updated.
     */
    private static float screenWidth;
    // 屏幕宽度计算结果
    private static final float minSliderSizeDp;             // Minimum slider size
    private static final float minHandleOffset;              // Minimum handle offset
    private static final float handleOffset;                 // Handle offset

    private static final int trackPadding;                   // Track padding
    private static final int trackHeight;                    // Track height

    private static final float scaleFactor;                 // Scale factor
    private static final float maxSliderSize;               // Maximum slider size
    /**
     * Integer division truncates here: 1,000,000 µs / 30 gives 33,333 µs, not 33,333.33.
     */
    private static final long frameDurationUs;              // 帧率: 30fps
    private static final int lineWidth;                      // Line width
    private static final float thumbnailHeight;              // Thumbnail height
    private static final int timelineHeight;                 // Timeline height
    private static final int iconSize;                       // Icon size
    private static final int maxWidth;                       // The maximum width
    private static final int minItemWidth;                   // The minimum width

    static {
        // 静态代码块，只执行一次
        Context application = InstashotApplication.getAppContext();
        // Each field is converted from dp to pixels with the application context. The fields
        // declared as float but filled by dpToPx hold whole-pixel values, while scaleFactor and
        // maxSliderSize keep fractions through dpToPixelsFloat.
        screenWidth = AppUtils.getScreenWidth(application);
        minSliderSizeDp = AppUtils.dpToPx(application, 1.0f);
        // A negative dp value gives a negative pixel offset.
        minHandleOffset = AppUtils.dpToPx(application, -4.0f);
        handleOffset = AppUtils.dpToPx(application, 35.0f);
        trackPadding = AppUtils.dpToPx(application, 8.0f);
        trackHeight = AppUtils.dpToPx(application, 32.0f);
        scaleFactor = AppUtils.dpToPixelsFloat(application, 1.6f);
        maxSliderSize = AppUtils.dpToPixelsFloat(application, 200.0f);
        frameDurationUs = TimeUnit.SECONDS.toMicros(1) / 30;
        thumbnailHeight = AppUtils.dpToPx(application, 30.0f);
        timelineHeight = AppUtils.dpToPx(application, 64.0f);
        iconSize = AppUtils.dpToPx(application, 44.0f);
        lineWidth = AppUtils.dpToPx(application, 1.0f);
        minItemWidth = AppUtils.dpToPx(application, 44.0f);
        maxWidth = AppUtils.dpToPx(application, 360.0f);
    }

    public static int getMinItemWidth() {
        return minItemWidth;
    }

    public static int getLineWidth() {
        return lineWidth;
    }

    public static long getAutoScrollDurationUs() {
        // Computed on each call; it is 3,000,000 µs.
        return TimeUnit.SECONDS.toMicros(3);
    }

    public static float getDefaultHeight() {
        // Recomputed on every call rather than cached, though it uses the same 30dp as
        // thumbnailHeight.
        return AppUtils.dpToPx(InstashotApplication.getAppContext(), 30.0f);
    }
    public static float getMinHandleOffset() {
        return minHandleOffset;
    }
    public static float getHandleOffset() {
        return handleOffset;
    }
    public static float getMaxSliderSize() {
        return maxSliderSize;
    }
    public static int getMaxWidth() {
        return maxWidth;
    }
    public static long getFrameDurationUs() {
        return frameDurationUs;
    }
    public static float getScaleFactor() {
        return scaleFactor;
    }
    public static float getMinSliderSize() {
        return minSliderSizeDp;
    }
    public static int getIconSize() {
        return iconSize;
    }
    public static int getTimelineHeight() {
        return timelineHeight;
    }

    public static int getTrackHeight() {
        return trackHeight;
    }

    public static float getThumbnailHeight() {
        return thumbnailHeight;
    }
    public static int getPadding() {
        return trackPadding;
    }

    // Return the screen width
    public static float getScreenWidth() {
        return screenWidth;
    }
    public static float getLeftHandleX() {
        // For example, on a 1080px screen with handleOffset at 105px (35dp at density 3.0), this
        // gives 540 − 105 = 435.
        return getScreenWidth() / 2f - handleOffset;
    }

    public static float getHalfScreenWidth() {
        return getScreenWidth() / 2f;
    }
    public static float getCenterX() {
        return getScreenWidth() / 2f;
    }

    public static long getSnapThresholdUs() {
        // 100,000 µs, which is one tenth of a second.
        return 100000;
    }

    // Refreshes the screen width
    public static void refreshScreenWidth(Context context) {
        // Call this after the screen width changes. Items that cached the centre must then call
        // resetBaseline to pick it up.
        screenWidth = AppUtils.getScreenWidth(context);
    }
}
