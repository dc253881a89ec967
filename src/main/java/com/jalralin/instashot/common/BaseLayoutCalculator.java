/*
 * Works out the width and leftover height a view can use. It takes the screen size and subtracts
 * the status bar, unless the layout is full screen on a device DeviceCompat2 does not flag. It
 * then subtracts the top, content and bottom heights the subclass reports. Device measurements are
 * read once in the constructor, so computeSize reflects the configuration at that moment.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.util.DeviceCompat2;
import app.util.DeviceInfo;
import app.util.DeviceUtils;
import app.util2.AppUtils;
import geometry.IntSize;
import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class BaseLayoutCalculator {
    private static final String TAG = StringDecoder.decode("", "");
    Context context;
    IntSize screenSize;
    int statusBarHeight;
    boolean hasNavBar;
    boolean fullScreen;
    int bottomMargin;

    /**
     * The maximum height is saved for the current orientation first when none is stored or the
     * stored value is not positive, so lookups keyed by orientation find a value.
     */
    BaseLayoutCalculator(Context context, boolean fullScreen) {
        int orientation = context.getResources().getConfiguration().orientation;
        Integer storedHeight = DeviceInfo.orientationSizes.get(orientation);
        if ((storedHeight != null ? storedHeight : -1) <= 0) {
            DeviceUtils.saveOrientationSize(DeviceUtils.getMaxHeight(context), context);
        }
        this.context = context.getApplicationContext();
        this.fullScreen = fullScreen;
        statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        hasNavBar = DeviceCompat2.isSpecialDevice(context);
        screenSize = createScreenSize(context);
        bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.fh);
    }

    /**
     * Example: a 2000 px screen with a 60 px status bar gives 1940 when not full screen, but 2000
     * when full screen on an unflagged device.
     */
    private int getAvailableHeight() {
        if (!fullScreen || hasNavBar) {
            return screenSize.getHeight() - statusBarHeight;
        }
        return screenSize.getHeight();
    }

    private int getTotalHeight() {
        return getContentHeight() + getTopHeight() + getBottomHeight();
    }

    abstract protected int getTopHeight();
    abstract protected int getBottomHeight();

    IntSize computeSize() {
        int w = screenSize.getWidth();
        // Nothing clamps the result, so the height goes negative when the subclass heights exceed
        // the available height.
        int h = getAvailableHeight() - getTotalHeight();
        return new IntSize(w, h);
    }

    private IntSize createScreenSize(Context c) {
        int w = DeviceUtils.getScreenWidth(c);
        int h = DeviceUtils.getMaxHeight(c);
        return new IntSize(w, h);
    }

    int dpToPx(float dp) {
        return AppUtils.dpToPx(context, dp);
    }

    abstract protected int getContentHeight();
}
