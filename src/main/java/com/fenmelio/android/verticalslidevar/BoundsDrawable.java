/*
 * Pairs a Drawable with float bounds in the owner's coordinates. The drawable's own bounds start
 * at (0,0) and take the width and height truncated to int. draw translates the canvas to the
 * stored top-left corner first, so the drawable appears at its bounds. Until setBounds is called,
 * the bounds are the empty shared rect, and both centres read 0.
 */
package com.fenmelio.android.verticalslidevar;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BoundsDrawable {
    /**
     * Shared sentinel for "no bounds yet". setBounds swaps in a private RectF before writing, so
     * this instance is never changed.
     */
    private static final RectF EMPTY_BOUNDS = new RectF();
    private RectF bounds = EMPTY_BOUNDS;
    private Drawable drawable;

    public BoundsDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        // centerX - width/2 equals left, and centerY - height/2 equals top, so the translation
        // moves the origin to the top-left corner.
        canvas.translate(
                bounds.centerX() - bounds.width()/2,
                bounds.centerY() - bounds.height()/2);
        drawable.draw(canvas);
        canvas.restore();
    }

    public float getCenterX() {
        return bounds.centerX();
    }

    public float getCenterY() {
        return bounds.centerY();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean hasStatefulDrawable() {
        return drawable != null && drawable.isStateful();
    }

    public void setBounds(float left, float top, float right, float bottom) {
        RectF currentBounds = bounds;
        if (bounds == EMPTY_BOUNDS) {
            bounds = currentBounds = new RectF();
        }
        // The drawable is touched only when the bounds really change. invalidateSelf is skipped
        // while the previous bounds are empty, as on the first call.
        if (currentBounds.left != left
                || currentBounds.top != top
                || currentBounds.right != right
                || currentBounds.bottom != bottom) {
            if (drawable != null) {
                if(!currentBounds.isEmpty()) {
                    drawable.invalidateSelf();
                }
                drawable.setBounds(0, 0, (int)(right - left), (int)(bottom - top));
            }
            bounds.set(left, top, right, bottom);
        }
    }

    public void setState(int[] state) {
        if (drawable != null) {
            drawable.setState(state);
        }
    }
}
