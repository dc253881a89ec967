/*
 * Holds two fixed resource drawables and switches between them by progress; setProgress triggers a
 * redraw. Intrinsic size and opacity come from the start drawable alone. Alpha, color filter,
 * bounds and hotspot bounds are forwarded to both children so they stay aligned with this
 * drawable.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Draws the start drawable while progress is zero or less; otherwise draws the
 * end drawable with its bottom edge raised by the progress fraction of the height.
 */
public class ClipTransitionDrawable extends Drawable {

    /**
     * Either field may be null when ContextCompat finds no drawable; the forwarding methods check
     * for that.
     */
    private final Drawable startDrawable;
    private final Drawable endDrawable;
    /**
     * Stored as given, without clamping.
     */
    private float progress = 0.0f;

    /**
     * The context is used only to load the two resources and is not kept.
     */
    public ClipTransitionDrawable(Context context) {
        startDrawable = ContextCompat.getDrawable(context, R.drawable.a5f);
        endDrawable = ContextCompat.getDrawable(context, R.drawable.a5g);
    }

    /**
     * Invalidating makes the host call draw again with the new value.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable target;
        if (this.progress <= 0.0f) {
            target = this.startDrawable;
        } else {
            // Example: bounds 200 pixels tall with progress 0.25 give a bottom of 200 - 50 = 150.
            // The end drawable is then laid out in the top three quarters. The cast truncates
            // toward zero.
            Rect bounds = getBounds();
            int newBottom = (int) (bounds.bottom - this.progress * bounds.height());
            // This replaces the end drawable's bounds on every draw; the next setBounds call
            // restores them to the full rectangle.
            this.endDrawable.setBounds(bounds.left, bounds.top, bounds.right, newBottom);
            target = this.endDrawable;
        }
        target.draw(canvas);
    }

    /**
     * Only the start drawable sets the intrinsic size; the end drawable's own size is ignored.
     */
    @Override
    public int getIntrinsicHeight() {
        Drawable drawable = this.startDrawable;
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable drawable = this.startDrawable;
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    /**
     * Returns the start drawable's opacity, or 0 (PixelFormat.UNKNOWN) when it is missing.
     */
    @Override
    @SuppressLint("WrongConstant")
    public int getOpacity() {
        Drawable drawable = this.startDrawable;
        return drawable != null ? drawable.getOpacity() : 0;
    }

    @Override
    public void setAlpha(int alpha) {
        Drawable drawable = this.startDrawable;
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        Drawable drawable2 = this.endDrawable;
        if (drawable2 != null) {
            drawable2.setAlpha(alpha);
        }
    }

    /**
     * Calls super first so getBounds, which draw reads, sees the new rectangle, then copies it to
     * both children.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        Drawable drawable = this.startDrawable;
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
        Drawable drawable2 = this.endDrawable;
        if (drawable2 != null) {
            drawable2.setBounds(left, top, right, bottom);
        }
    }

    /**
     * The Rect overload mirrors the int version, so both entry points keep the children in step.
     */
    @Override
    public void setBounds(Rect rect) {
        super.setBounds(rect);
        Drawable drawable = this.startDrawable;
        if (drawable != null) {
            drawable.setBounds(rect);
        }
        Drawable drawable2 = this.endDrawable;
        if (drawable2 != null) {
            drawable2.setBounds(rect);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        Drawable drawable = this.startDrawable;
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
        Drawable drawable2 = this.endDrawable;
        if (drawable2 != null) {
            drawable2.setColorFilter(colorFilter);
        }
    }

    /**
     * Stored by super and also forwarded to both children, so touch feedback lines up with
     * whichever child is drawn.
     */
    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        super.setHotspotBounds(left, top, right, bottom);
        Drawable drawable = this.startDrawable;
        if (drawable != null) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }
        Drawable drawable2 = this.endDrawable;
        if (drawable2 != null) {
            drawable2.setHotspotBounds(left, top, right, bottom);
        }
    }
}
