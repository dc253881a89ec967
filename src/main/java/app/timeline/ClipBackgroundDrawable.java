/*
 * Draws a timeline clip as an optional background drawable with a label painted on top by a
 * ClipLabelHelper. Bounds, alpha and color filter go to both layers, so they always share one
 * rectangle and one transparency. Size and opacity come from the background alone. The background
 * is tinted with the item's getColor2 value only when it is a GradientDrawable. Call release when
 * the drawable is discarded so the helper can free what it holds.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import slider.SliderState;
import app.timeline.cell2.ClipLabelHelper;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.videoengine.PipItem;

public class ClipBackgroundDrawable extends Drawable {
    private Drawable background;
    private ClipLabelHelper labelHelper;
    private PipItem labelDrawer;

    /**
     * The TimelineItem is cast to PipItem without a check, so any other item type throws
     * ClassCastException here. The helper must exist before setBackgroundColor runs because draw
     * and the setters use it unconditionally.
     */
    public ClipBackgroundDrawable(Context context, View view, Drawable background, SliderState style, TimelineItem drawable, boolean isVisible) {
        this.background = background;
        this.labelDrawer = (PipItem) drawable;
        labelHelper = new ClipLabelHelper(context, view, style, labelDrawer, isVisible);
        setBackgroundColor(labelDrawer.getColor2());
    }

    public void release() {
        labelHelper.release();
    }

    /**
     * Drawables of any other type keep their own colors, and a null background is skipped by the
     * instanceof test.
     */
    public void setBackgroundColor(int color) {
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is painted first so the label lands above it.
        if (background != null) {
            background.draw(canvas);
        }
        labelHelper.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        if (background != null) {
            return background.getIntrinsicHeight();
        }
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        if (background != null) {
            return background.getIntrinsicWidth();
        }
        return 0;
    }

    @Override
    public int getOpacity() {
        if (background != null) {
            return background.getOpacity();
        }
        // With no background, TRANSLUCENT is reported so the view never treats the area as fully
        // covered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) {
            background.setAlpha(alpha);
        }
        labelHelper.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // super is called first so this drawable's own getBounds stays in step with the rectangle
        // handed to both layers.
        super.setBounds(left, top, right, bottom);
        if (background != null) {
            background.setBounds(left, top, right, bottom);
        }
        labelHelper.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        if (background != null) {
            background.setBounds(bounds);
        }
        labelHelper.setBounds(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (background != null) {
            background.setColorFilter(colorFilter);
        }
        labelHelper.setColorFilter(colorFilter);
    }

    /**
     * Only the background gets hotspot bounds; the label helper is not told about them.
     */
    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        super.setHotspotBounds(left, top, right, bottom);
        if (background != null) {
            background.setHotspotBounds(left, top, right, bottom);
        }
    }
}
