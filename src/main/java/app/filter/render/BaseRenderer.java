/*
 * Base for the frame renderers: holds the context, the frame-buffer pool that render output comes
 * from, and the output size that subclasses pass on to their filters.
 */
package app.filter.render;

import android.content.Context;

import app.gl.FrameBufferPool;

public class BaseRenderer {
    protected int width;
    protected int height;
    protected Context context;
    protected FrameBufferPool texturePool;

    public BaseRenderer(Context context, FrameBufferPool texturePool) {
        this.context = context;
        this.texturePool = texturePool;
    }

    public void release() {

    }

    public void setSize(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
        }
    }
}
