/*
 * Works out the preview height left on an editing screen after fixed bars. The constructor first
 * makes sure DeviceUtils holds a size for the current orientation, saving the max height when the
 * entry is missing or not positive. It then captures the status bar height, navigation bar
 * presence, screen size and banner ad height. getPreviewSize takes the screen width, and for
 * height it subtracts the status bar and the top, middle and bottom heights that subclasses
 * supply.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.geometry.Size2;
import app.util3.AppUtils;
import app.util.DeviceUtils;
import utils.SystemBarUtils;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class MeasureBaseDelegate {
    Context context;
    Size2 screenSize;
    boolean isFullScreen;
    boolean hasNavBar;
    int statusBarHeight;
    int adHeight;

    MeasureBaseDelegate(Context context, boolean fullScreen) {
        Integer size = DeviceUtils.orientationSizes.get(context.getResources().getConfiguration().orientation);
        int value = size == null ? -1 : size;
        // A missing entry is treated as -1, so it gets saved just like a zero or negative stored
        // value.
        if (value <= 0) {
            DeviceUtils.saveOrientationSize(DeviceUtils.getMaxHeight(context), context);
        }

        this.context = context.getApplicationContext();
        this.isFullScreen = fullScreen;
        this.statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        this.hasNavBar = SystemBarUtils.hasNavigationBar(context);
        this.screenSize = createScreenSize(context);
        this.adHeight = context.getResources().getDimensionPixelOffset(R.dimen.image_banner_ad_height);
    }

    private int getAvailableHeight() {
        // The full height is used only in full screen without a navigation bar; in every other
        // case the status bar height is subtracted.
        if (isFullScreen && !hasNavBar) {
            return screenSize.getHeight();
        }
        return screenSize.getHeight() - statusBarHeight;
    }

    protected abstract int getTopBarHeight();

    protected abstract int getMiddleHeight();

    protected abstract int getBottomBarHeight();

    private int getTotalHeight() {
        return getTopBarHeight() + getMiddleHeight() + getBottomBarHeight();
    }

    private Size2 createScreenSize(Context context) {
        int w = DeviceUtils.getScreenWidth(context);
        int h = DeviceUtils.getMaxHeight(context);
        return new Size2(w, h);
    }

    Size2 getPreviewSize() {
        int w = screenSize.getWidth();
        // Example: a 1080×2340 screen with a 60 px status bar and bars of 150 + 0 + 400 gives
        // 1080×1730; bars taller than the space give a negative height.
        int h = getAvailableHeight() - getTotalHeight();
        return new Size2(w, h);
    }

    int dpToPx(float size) {
        return AppUtils.dpToPx(context, size);
    }
}
