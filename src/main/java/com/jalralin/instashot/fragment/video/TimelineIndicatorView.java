/*
 * Draws a colour-picker handle as two dots, each a white ring with a coloured fill: a large swatch
 * 70 dp above the touch position and a small marker right at it. When a graphic is attached, it
 * captures a video frame through a callback, stores it as the sampled bitmap, and posts pickColor
 * to the handler so the colour is read from the new frame.
 */
package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.instashot.widget.ColorPickerHandle;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import app.presenter.GLGraphicsContext;

import app.util.DisplayUtils;

public class TimelineIndicatorView extends ColorPickerHandle {

    private final Paint glowPaint;
    private final Paint dotPaint;

    public TimelineIndicatorView(Context context) {
        super(context);
        // A 1 dp black shadow on the white ring paint gives each dot a thin dark edge against
        // light frames.
        float radius = ColorPickerHandle.dpToPx(this.context, 1.0f);
        glowPaint = new Paint();
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setAntiAlias(true);
        glowPaint.setColor(Color.WHITE);
        glowPaint.setShadowLayer(radius, 0, 0, Color.BLACK);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
    }

    private void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
        setBitmap(bitmap);
        handler.post(this::pickColor);
    }

    private void onBitmapLoadedFallback(Bitmap bitmap) {
        this.bitmap = bitmap;
        setBitmap(bitmap);
        handler.post(this::pickColor);
    }

    @Override
    protected void updatePoints() {
        super.updatePoints();
    }

    @Override
    public void onGraphicAttached() {
        // When changed is set, the frame comes from GLGraphicsContext. Otherwise a frame is taken
        // from MediaPlayerWrapper only if width is positive; with neither, nothing is captured.
        if (changed) {
            GLGraphicsContext.getInstance(context).captureFrame(this::onBitmapLoaded);
        } else if (width > 0) {
            MediaPlayerWrapper.getInstance().captureFrame(this::onBitmapLoadedFallback);
        }
    }

    @Override
    public void attach(BorderedGraphicItem graphicItem) {
        // A null item recycles the current bitmap first; the parent then receives null in every
        // case.
        if (graphicItem == null) {
            recycleBitmap();
        }
        super.attach(null);
    }

    @Override
    public void setColor(int color) {
        // Only the inner fill takes the picked colour; the ring paint stays white.
        this.dotPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until a position exists.
        if (position == null) {
            return;
        }

        float glowRadius = DisplayUtils.dpToPx(context, 29f);
        float dotRadius = DisplayUtils.dpToPx(context, 25f);
        float gap = DisplayUtils.dpToPx(context, 70f);

        // Each large dot is a 29 dp ring under a 25 dp fill, which leaves a 4 dp white border; the
        // small marker uses 7.5 and 4.5 dp, a 3 dp border.
        canvas.drawCircle(position.x, position.y - gap, glowRadius, glowPaint);
        canvas.drawCircle(position.x, position.y - gap, dotRadius, dotPaint);

        float glowRadius2 = DisplayUtils.dpToPx(context, 7.5f);
        float dotRadius2 = DisplayUtils.dpToPx(context, 4.5f);
        canvas.drawCircle(position.x, position.y, glowRadius2, glowPaint);
        canvas.drawCircle(position.x, position.y, dotRadius2, dotPaint);
    }
}
