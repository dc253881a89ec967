/*
 * Wraps another drawable and draws it centered vertically on the canvas, then raised by offsetY
 * pixels. Bounds, hotspot bounds, alpha and color filter are forwarded to the wrapped drawable,
 * and its intrinsic size and opacity are reported as the wrapper's. A null wrapped drawable makes
 * drawing and the setters do nothing and the reported sizes zero.
 */
package app.track.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 会将 {@link #drawable} 在垂直方向上按照 {@link #offsetY} 进行偏移
 */
public class OffsetDrawable extends Drawable {

    private final Drawable drawable;
    private final int offsetY;

    public OffsetDrawable(Drawable drawable, int offsetY) {
        this.drawable = drawable;
        this.offsetY = offsetY;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // Example: canvas height 100, intrinsic height 40, offsetY 10 gives 50 - 20 - 10 = 20, so
        // the drawable moves 20px down; a larger offsetY moves it up. Integer division drops
        // halves, so a height of 101 also gives 50.
        int margin = canvas.getHeight() / 2 - drawable.getIntrinsicHeight() / 2 - offsetY;
        // The translation is undone by restore, so later drawing on this canvas is not shifted.
        canvas.save();
        canvas.translate(0, margin);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : 0;
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable == null) {
            return;
        }
        drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Both setBounds overloads set the wrapper's own bounds and copy them to the wrapped
        // drawable, so it draws within the same rectangle before the vertical translation.
        super.setBounds(left, top, right, bottom);
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable == null) {
            return;
        }
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        super.setHotspotBounds(left, top, right, bottom);
        if (drawable != null) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }
    }
}
