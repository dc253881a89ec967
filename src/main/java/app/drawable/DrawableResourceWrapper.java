/*
 * Glide Resource around a single Drawable, built only through wrap, which returns null for a null
 * Drawable rather than creating a wrapper. Recycling does nothing, and the reported size estimates
 * four bytes per intrinsic pixel.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

/**
 * Simple Resource implementation for raw Drawables.
 */
final class DrawableResourceWrapper extends DrawableResource<Drawable> {

    private DrawableResourceWrapper(Drawable drawable) {

        super(drawable);
    }

    static Resource<Drawable> wrap(Drawable drawable) {

        return drawable != null ? new DrawableResourceWrapper(drawable) : null;
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getSize() {

        // Intrinsic sizes may be -1 or 0, so the result is clamped to at least 1. For example, 0 ×
        // 50 × 4 = 0 becomes 1, and -1 × 20 × 4 = -80 also becomes 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public Class<Drawable> getResourceClass() {

        return (Class<Drawable>) drawable.getClass();
    }
}
