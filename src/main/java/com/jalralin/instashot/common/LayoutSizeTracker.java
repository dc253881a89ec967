package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import geometry.IntSize;

import app.util.DeviceCompat2;
import app.util.DeviceUtils;
import app.util2.AppUtils;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Tracks view layout size changes.
 * Monitors a view's dimensions and notifies listeners when the size changes.
 * 跟踪视图布局大小变化。监控视图的尺寸并在尺寸改变时通知监听器。
 */
public class LayoutSizeTracker implements View.OnLayoutChangeListener {

    private final String tag = StringDecoder.decode("", "");
    private SizeChangeListener listener;
    private IntSize screenSize;
    protected IntSize targetSize;
    private boolean hasNavigationBar;
    private int statusBarHeight;
    private boolean hasCutout;
    protected int padding;
    protected int bottomOffset;

    public interface SizeChangeListener {
        void onSizeChanged(LayoutSizeTracker sizeTracker, int newWidth, int newHeight);
    }

    public LayoutSizeTracker(Context context, boolean hasNavigationBar) {
        this(context, 167, hasNavigationBar);
    }

    public LayoutSizeTracker(Context context, int paddingDp, boolean hasNavigationBar) {
        this.hasNavigationBar = hasNavigationBar;
        statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        hasCutout = DeviceCompat2.isSpecialDevice(context);
        padding = AppUtils.dpToPx(context, paddingDp);
        screenSize = getScreenSize(context);
        targetSize = computeTargetSize();
        bottomOffset = context.getResources().getDimensionPixelOffset(R.dimen.f7);
    }

    // Checks if new size differs from target and has positive dimensions.
    // 检查新尺寸是否与目标不同且有正数维度。
    private boolean isValidSize(IntSize newSize) {
        return !newSize.equals(targetSize) &&
               newSize.getWidth() > 0 &&
               newSize.getHeight() > 0;
    }

    // Gets available height, subtracting the status bar height unless both flags allow the full height.
    // 获取可用高度。
    private int getAvailableHeight() {
        if (hasNavigationBar && !hasCutout) {
            return screenSize.getHeight();
        }

        return screenSize.getHeight() - statusBarHeight;
    }

    // Computes target size by subtracting padding from screen dimensions.
    // 通过从屏幕尺寸减去填充来计算目标尺寸。
    private IntSize computeTargetSize() {
        int width = screenSize.getWidth();
        int height = getAvailableHeight() - padding;

        return new IntSize(width, height);
    }

    // Gets the screen size.
    // 获取屏幕尺寸。
    private IntSize getScreenSize(Context context) {
        int width = DeviceUtils.getScreenWidth(context);
        int height = DeviceUtils.getMaxHeight(context);

        return new IntSize(width, height);
    }

    // Create a scaled rectangle based on the target size and aspect ratio.
    // 根据目标尺寸和宽高比创建缩放的矩形。
    public Rect getScaledRect(float scale) {
        Rect target = new Rect(0, 0, targetSize.getWidth(), targetSize.getHeight());
        Rect scaled = RectUtils.fitToRatio(target, scale);

        // Check if the scaled rectangle's height exceeds target height
        if (scaled.height() >= target.height()) {
            // If the height does not fit, reduce the target height by the bottom offset
            // and compute the scaled rectangle again
            target.bottom = target.bottom - bottomOffset;
            scaled = RectUtils.fitToRatio(target, scale);
        }

        return scaled;
    }

    // Attaches tracker to view and sets up change listener.
    // 将跟踪器附加到视图并设置更改监听器。
    public void attach(View targetView, SizeChangeListener listener) {
        this.listener = listener;
        targetView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               int oldLeft,
                               int oldTop,
                               int oldRight,
                               int oldBottom
    ) {
        // Deduct padding offsets from the bounds.
        // 从边界中扣除填充偏移量。
        int deductX = v.getPaddingStart() + v.getPaddingEnd();
        int deductY = v.getPaddingTop() + v.getPaddingBottom();

        IntSize size = new IntSize(right - left - deductX, bottom - top - deductY);

        if (isValidSize(size)) {
            targetSize = size;

            SizeChangeListener sizeChangeListener = listener;

            if (sizeChangeListener != null) {
                sizeChangeListener.onSizeChanged(this, size.getWidth(), targetSize.getHeight());
            }
        }
    }
}
