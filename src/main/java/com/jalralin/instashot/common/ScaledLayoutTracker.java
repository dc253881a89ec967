/*
 * Tracks the size of the area a preview can use and fits rectangles of a given aspect ratio into
 * it. The constructor estimates that area from the screen width and maximum height, less the
 * status bar height in some cases and a reserved band. Once attached as a layout listener, the
 * tracker replaces the estimate with each new inner size of the view and reports the change.
 * computeRect fits a ratio into the current content size and shrinks the box by a corner margin
 * when the first fit fills its full height.
 */
package com.jalralin.instashot.common;

import app.util2.AppUtils;
import app.util.DeviceUtils;
import app.util3.RomChecker;
import strings.StringDecoder;
import app.geometry.Size2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import slideshow.videomaker.music.photoslideshow.R;

public class ScaledLayoutTracker implements View.OnLayoutChangeListener {

    protected Size2 contentSize;

    private boolean fillWidth;
    private boolean hasNotch;

    private Size2 screenSize;

    protected int cornerMargin;

    public interface OnSizeChangedListener {
        void onSizeChanged(ScaledLayoutTracker listener, int mWidth, int mHeight);
    }

    protected int reserveHeight;

    private int navHeight;

    private OnSizeChangedListener sizeListener;
    private final String logTag = StringDecoder.decode("", "");

    public ScaledLayoutTracker(Context context, int reservedHeight, boolean fillWidth) {
        this.fillWidth = fillWidth;

        this.navHeight = DeviceUtils.getStatusBarHeight(context);

        this.hasNotch = RomChecker.isCustomRom(context);

        // reservedHeight is given in dp, 167 by default, and converted to pixels here.
        this.reserveHeight = AppUtils.dpToPx(context, reservedHeight);
        this.screenSize = getScreenSize(context);
        this.contentSize = computeContentSize();

        this.cornerMargin = context.getResources().getDimensionPixelOffset(R.dimen.f7);
    }

    public ScaledLayoutTracker(Context context, boolean fillWidth) {
        this(context, 167, fillWidth);
    }

    /**
     * Accepts only a positive size that differs from the current one by Size2.equals, so repeated
     * layouts at the same size do not notify.
     */
    private boolean isValidSize(Size2 size) {
        return !size.equals(this.contentSize) && size.getWidth() > 0 && size.getHeight() > 0;
    }

    /**
     * The status bar height is subtracted when fillWidth is false or hasNotch is true, e.g. 2400 -
     * 80 = 2320; otherwise the full 2400 is used.
     */
    private int availableHeight() {

        if (!this.fillWidth || this.hasNotch) {
            return this.screenSize.getHeight() - this.navHeight;
        }
        return this.screenSize.getHeight();
    }

    private Size2 computeContentSize() {
        int containerWidth = this.screenSize.getWidth();
        int containerHeight = availableHeight() - this.reserveHeight;
        return new Size2(containerWidth, containerHeight);
    }

    /**
     * When the first fit is at least as tall as the content box, the box's bottom is raised by
     * cornerMargin and the fit is redone on the shorter box.
     */
    public Rect computeRect(float ratio) {
        Rect outRect = new Rect(0, 0, this.contentSize.getWidth(), this.contentSize.getHeight());
        Rect scaledRect = RectUtils.fitToRatio(outRect, ratio);
        if (scaledRect.height() >= outRect.height()) {
            outRect.bottom -= this.cornerMargin;
            scaledRect = RectUtils.fitToRatio(outRect, ratio);
        }
        return scaledRect;
    }

    private Size2 getScreenSize(Context context) {
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int screenHeight = DeviceUtils.getMaxHeight(context);
        return new Size2(screenWidth, screenHeight);
    }

    public void attach(View targetView, OnSizeChangedListener listener) {
        this.sizeListener = listener;
        targetView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The new content size is the bounds minus padding, e.g. width 1080 with 16 px start and
        // end padding gives 1048.
        int paddingWidth = view.getPaddingStart() + view.getPaddingEnd();
        int paddingHeight = view.getPaddingTop() + view.getPaddingBottom();

        Size2 newSize = new Size2((right - left) - paddingWidth, (bottom - top) - paddingHeight);

        if (isValidSize(newSize)) {
            this.contentSize = newSize;

            if (this.sizeListener != null) {
                this.sizeListener.onSizeChanged(this, newSize.getWidth(), this.contentSize.getHeight());
            }
        }
    }
}
