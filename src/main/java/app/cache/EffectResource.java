/*
 * Caches one GPU rendering of an effect style. On a cache miss, render recycles the old
 * framebuffer, rebuilds the filter only when the style's class name changes, loads the style's
 * timing and value into the filter and draws it into a new framebuffer. reset drops only the
 * framebuffer, while release also destroys the filter and forgets the remembered style.
 */
package app.cache;

import android.content.Context;
import android.text.TextUtils;

import app.crop2.EffectProperty;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;

import com.jalralin.graphicproc.utils.ImageEngineHolder;

import jp.co.cyberagent.android.gpuimage.TimedEffectFilter;

/**
 * Renders the effect layer of an effect style into a framebuffer and keeps it, so items with an
 * equal style share one rendering.
 */
public class EffectResource {
    private final Context context;
    private EffectProperty effectProperty = new EffectProperty();
    private TimedEffectFilter filter;
    private TextureFrameBuffer frameBuffer;

    public EffectResource(Context context) {
        this.context = context;
    }

    /**
     * The filter is kept across styles that share a class name, since only its parameters differ;
     * an empty style leaves the filter null, and render then stops before drawing.
     */
    private void rebuildFilterIfNeeded(EffectProperty style) {
        if (filter != null && TextUtils.equals(style.getClassName(), effectProperty.getClassName())) {
            return;
        }
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        if (!style.isEmpty()) {
            filter = TimedEffectFilter.createImageTimeConsumFilter(context, style);
        }
    }

    public TextureFrameBuffer findFrameBuffer(EffectProperty style) {
        // A hit needs an equal style and a framebuffer that is still valid; a buffer that is no
        // longer valid counts as a miss and forces a new rendering.
        if (style.equals(effectProperty) && frameBuffer != null && frameBuffer.isValid()) {
            return frameBuffer;
        }
        return null;
    }

    public void render(ImageEngineHolder holder, EffectProperty style) {
        if (findFrameBuffer(style) != null) {
            return;
        }
        reset();
        rebuildFilterIfNeeded(style);
        // The style is remembered even when no filter results, so a later call with the same style
        // skips the rebuild but still finds no framebuffer.
        effectProperty = style.copy();
        if (filter == null) {
            return;
        }
        filter.init();
        filter.setPhoto(style.isPhoto());
        filter.setEffectValue(style.getValue());
        filter.setEffectInterval(style.getInterval());
        filter.setFrameTime(style.getFrameTime());
        filter.onOutputSizeChanged(holder.getFrameWidth(), holder.getPixelHeight());
        frameBuffer = holder.getBeautyEngine().renderToTexture(filter, -1, 0, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
    }

    public void applyShadowStyle(ImageEngineHolder holder, EffectProperty style) {
        render(holder, style);
    }

    public TextureFrameBuffer getFrameBuffer() {
        return frameBuffer;
    }

    public void reset() {
        if (frameBuffer != null) {
            frameBuffer.recycle();
            frameBuffer = null;
        }
    }

    public void release() {
        reset();
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        effectProperty = new EffectProperty();
    }
}
