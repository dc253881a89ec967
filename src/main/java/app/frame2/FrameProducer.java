/*
 * Abstract base for per-item frame sources. It keeps the context and item for subclasses, and each
 * subclass must report total duration in microseconds and frame size, and must release what it
 * holds.
 */
package app.frame2;

import android.content.Context;

import app.graphicsconfig.GraphicsConfigStore;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;

import app.geometry.Size2;

public abstract class FrameProducer<T extends BorderedGraphicItem> {
    Context context;
    T item;
    /**
     * Filled from GraphicsConfigStore.getMaxTextureSize for this context.
     */
    int screenDensity;
    FrameProducer(Context context, T item){
        this.context = context;
        this.item = item;
        screenDensity = GraphicsConfigStore.getMaxTextureSize(context);
    }

    public abstract long getDurationUs();

    public abstract Size2 getFrameSize();

    public abstract void releaseResources();
}
