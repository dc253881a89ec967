/*
 * Combines an optional background drawable with a WaveDrawer overlay that is always created, and
 * acts as one Drawable. The overlay is drawn on top of the background. Bounds, alpha and colour
 * filter go to both layers so they stay lined up. Hotspot bounds and fill colour reach only the
 * background. Call release when the wrapper is dropped so the overlay detaches its listener.
 */
package app.track.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.videoengine.PipItem;

import app.timeline3.WaveDrawer;
import slider.SliderState;

public class ClipDrawableWrapper extends Drawable {
    private Drawable baseDrawable;
    private WaveDrawer overlay;
    private PipItem clipInfo;

    public ClipDrawableWrapper(Context context, View view, Drawable drawable, SliderState styleState, ClipItem clipItem, boolean flag) {
        this.baseDrawable = drawable;
        // The cast requires the clip item to be a PipItem; any other ClipItem subclass throws
        // ClassCastException here, before the overlay exists.
        this.clipInfo = (PipItem) clipItem;
        this.overlay = new WaveDrawer(context, view, styleState, this.clipInfo, flag);
        // Sets the starting fill colour from the clip. It takes effect only when the background is
        // a GradientDrawable.
        setColor(this.clipInfo.getColor2());
    }

    public void release() {
        this.overlay.detachListener();
    }

    public void setColor(int color) {
        // Any other background type, or a null one, ignores the colour without error.
        if (this.baseDrawable instanceof GradientDrawable) {
            ((GradientDrawable) this.baseDrawable).setColor(color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.baseDrawable != null) {
            // The background is painted first so that the overlay drawn next ends up above it.
            this.baseDrawable.draw(canvas);
        }
        this.overlay.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return this.baseDrawable != null ? this.baseDrawable.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.baseDrawable != null ? this.baseDrawable.getIntrinsicWidth() : 0;
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, reported when there is no background.
        return this.baseDrawable != null ? this.baseDrawable.getOpacity() : -3;
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.baseDrawable != null) {
            this.baseDrawable.setAlpha(alpha);
        }
        this.overlay.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The super call keeps this wrapper's own getBounds in step with the rectangle handed to
        // both layers.
        super.setBounds(left, top, right, bottom);
        if (this.baseDrawable != null) {
            this.baseDrawable.setBounds(left, top, right, bottom);
        }
        this.overlay.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect rect) {
        super.setBounds(rect);
        if (this.baseDrawable != null) {
            this.baseDrawable.setBounds(rect);
        }
        // The overlay takes the Rect form through setBoundsRect rather than an overridden
        // setBounds.
        this.overlay.setBoundsRect(rect);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (this.baseDrawable != null) {
            this.baseDrawable.setColorFilter(colorFilter);
        }
        this.overlay.setColorFilter(colorFilter);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        // The overlay gets no hotspot bounds; only the background can show ripple-style feedback.
        super.setHotspotBounds(left, top, right, bottom);
        if (this.baseDrawable != null) {
            this.baseDrawable.setHotspotBounds(left, top, right, bottom);
        }
    }
}
