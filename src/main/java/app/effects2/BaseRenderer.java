/*
 * Base for renderers that share a context, a texture cache that supplies output buffers, and the
 * current output size.
 */
package app.effects2;

import android.content.Context;

import app.image.TextureCache;

public class BaseRenderer {
    protected Context context;
    protected TextureCache sourceHolder;
    protected int width;
    protected int height;

    public BaseRenderer(Context context, TextureCache sourceHolder) {
        this.context = context;
        this.sourceHolder = sourceHolder;
    }

    public void release() {
    }

    public void setSize(int width, int height) {
        // Returns early when the size is unchanged; subclasses still run their own resize steps
        // after calling super.
        if (width == this.width && height == this.height) {
            return;
        }

        this.width = width;
        this.height = height;
    }
}
