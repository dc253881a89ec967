/*
 * Sizes a crop area and keeps it in step with a laid-out view. It starts from the screen width and
 * the available height less minHeight, which is given in dp (167 by default). After attach, each
 * layout change replaces cropSize with the view's size minus padding, but only when that size
 * differs and both sides are positive, and it then tells the listener. getCropRect fits a ratio
 * into the current cropSize.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import app.geometry.Size2;
import app.util3.AppUtils;
import app.util.DeviceUtils;
import utils.SystemBarUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class MeasureCropDelegate implements View.OnLayoutChangeListener {
    protected int minHeight;
    protected Size2 cropSize;
    protected int gapPx;
    private final String tag = "MeasureCropDelegate";
    private boolean fullScreen;
    private Size2 screenSize;
    private CropChangeListener listener;
    private int statusBarHeight;
    private boolean hasNavBar;

    public MeasureCropDelegate(Context context, boolean fullScreen) {
        this(context, 167, fullScreen);
    }

    public MeasureCropDelegate(Context context, int minHeight, boolean fullScreen) {
        this.fullScreen = fullScreen;
        this.statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        this.hasNavBar = SystemBarUtils.hasNavigationBar(context);
        // minHeight arrives in dp and is stored in pixels from here on.
        this.minHeight = AppUtils.dpToPx(context, minHeight);

        screenSize = getScreenSize(context);
        cropSize = computeCropSize();
        gapPx = context.getResources().getDimensionPixelOffset(R.dimen.gap);
    }

    /**
     * 尺寸与当前裁剪尺寸不同，且宽高都大于0
     */
    private boolean isValidSize(Size2 rect) {
        return !rect.equals(cropSize) && rect.getWidth() > 0 && rect.getHeight() > 0;
    }

    private int getAvailableHeight() {
        if (fullScreen && !hasNavBar) {
            return screenSize.getHeight();
        }
        return screenSize.getHeight() - statusBarHeight;
    }

    private Size2 computeCropSize() {
        int w = screenSize.getWidth();
        int h = getAvailableHeight() - minHeight;
        return new Size2(w, h);
    }

    private Size2 getScreenSize(Context context) {
        int w = DeviceUtils.getScreenWidth(context);
        int h = DeviceUtils.getMaxHeight(context);
        return new Size2(w, h);
    }

    public Rect getCropRect(float scale) {
        Rect rect = new Rect(0, 0, cropSize.getWidth(), cropSize.getHeight());
        Rect fitted = RectUtils.fitToRatio(rect, scale);

        // If the fitted rect is as tall as the whole area, the bottom is raised by gapPx and the
        // fit is repeated on the shorter rect.
        if (fitted.height() >= rect.height()) {
            rect.bottom -= gapPx;
            fitted = RectUtils.fitToRatio(rect, scale);
        }

        return fitted;
    }

    public void attach(View root, CropChangeListener listener) {
        this.listener = listener;
        root.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Padding is removed so the size is the content area; a 1080×1600 view with 16 px padding
        // on each side gives 1048×1568.
        int offsetX = v.getPaddingStart() + v.getPaddingEnd();
        int offsetY = v.getPaddingTop() + v.getPaddingBottom();

        Size2 rect = new Size2(right - left - offsetX, bottom - top - offsetY);

        // A repeated size, or one with a zero or negative side, is ignored, so the listener fires
        // only on a real change.
        if (isValidSize(rect)) {
            cropSize = rect;
            if (listener != null) {
                listener.onCropChanged(this, rect.getWidth(), cropSize.getHeight());
            }
        }
    }

    public interface CropChangeListener {
        void onCropChanged(MeasureCropDelegate delegate, int w, int h);
    }
}
