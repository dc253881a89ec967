/*
 * Wraps another drawable and forwards size, opacity, alpha, color filter, bounds and hotspot calls
 * to it. When drawing, it centers the wrapped drawable's intrinsic height on the canvas, then
 * moves it up by a fixed pixel offset. A null wrapped drawable makes drawing a no-op and reports
 * zero size and opacity.
 */
package app.timeline;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class OffsetDrawable extends Drawable {

    private final Drawable drawable;
    private final int offset;

    public OffsetDrawable(Drawable drawable, int offset) {
        this.drawable = drawable;
        this.offset = offset;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.drawable != null) {
            // Centering uses the canvas height, not this drawable's bounds, with integer division;
            // e.g. canvas 100, intrinsic height 40, offset 5 translates by 50 - 20 - 5 = 25.
            int halfHeight = canvas.getHeight() / 2;
            int drawableHalfHeight = this.drawable.getIntrinsicHeight() / 2;

            // save and restore keep the translation from leaking into later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(0F, (halfHeight - drawableHalfHeight) - offset);
            this.drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable drawable = this.drawable;
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable drawable = this.drawable;
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int getOpacity() {
        Drawable drawable = this.drawable;
        // 0 is PixelFormat.UNKNOWN; returning the literal triggers the lint check that is
        // suppressed above.
        return drawable != null ? drawable.getOpacity() : 0;
    }

    @Override
    public void setAlpha(int alpha) {
        Drawable drawable = this.drawable;
        if (drawable == null) {
            return;
        }
        drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // super records the wrapper's own bounds, so getBounds on the wrapper matches the wrapped
        // drawable.
        super.setBounds(left, top, right, bottom);
        Drawable drawable = this.drawable;
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        Drawable drawable = this.drawable;
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        Drawable drawable = this.drawable;
        if (drawable == null) {
            return;
        }
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        super.setHotspotBounds(left, top, right, bottom);
        Drawable drawable = this.drawable;
        if (drawable != null) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }
    }
}
