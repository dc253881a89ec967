/*
 * Lazily creates and caches one instance of each GL filter and renderer used for drawing, building
 * it on the first getter call and handing back the same object afterwards. setAppContext has to
 * run before any getter, since every constructor except TextureCache's receives appContext. The
 * getters for the image, texture, color, mask and emoji filters also call init() right after
 * construction, so that work happens on whichever thread makes the first call. release() tears
 * down the cached objects it checks and skips any never created. Width, height and enabled are
 * plain values held for callers.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;

import app.effects.FilterRenderer;
import app.filter.CanvasTextureRenderer;
import app.filter.ItemRenderChain;
import app.filter.SingleFilterRenderer;
import app.filter2.AspectFitFilter;
import app.filter2.AspectFitFilter2;
import app.image.ProgramFilter;
import texture.TextureCache;
import app.render2.MaskRenderer;
import app.render2.OverlayRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.FilterFrameRenderer;

public class FilterHub {
    /**
     * Read and written only through isEnabled/setEnabled; no getter here checks it, so a disabled
     * hub still hands out filters.
     */
    private boolean enabled;
    private Context appContext;
    /**
     * Render size set via setSize; the filters built here are not sized from it.
     */
    private int width;
    private int height;

    /**
     * Each field below stays null until its getter first runs.
     */
    private TextureCache renderer;
    private GPUImageFilter imageFilter;
    private GPUImageFilter textureFilter;
    private ItemRenderChain blendFilter;
    private FilterFrameRenderer glFilter;
    private OverlayRenderer lutFilter;
    private AspectFitFilter colorFilter;
    private MaskRenderer overlayFilter;
    private AspectFitFilter2 maskFilter;
    private FilterRenderer stickerFilter;
    private CanvasTextureRenderer brightnessFilter;
    private SingleFilterRenderer blurFilter;
    private ProgramFilter emojiFilter;

    /**
     * The null checks let release run when only some getters were ever called; each object is torn
     * down with its own method, whether destroy, release or releaseRender.
     */
    public void release() {
        if (null != renderer) {
            renderer.release();
        }

        if (null != colorFilter) {
            colorFilter.destroy();
        }

        if (null != blendFilter) {
            blendFilter.release();
        }

        if (null != imageFilter) {
            imageFilter.destroy();
        }

        if (null != stickerFilter) {
            stickerFilter.releaseRender();
        }

        if (null != maskFilter) {
            maskFilter.destroy();
        }

        if (null != overlayFilter) {
            overlayFilter.release();
        }

        if (null != brightnessFilter) {
            brightnessFilter.release();
        }

        if (null != blurFilter) {
            blurFilter.release();
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public SingleFilterRenderer getBlurFilter() {
        // Built from whatever appContext holds at the first call; a later setAppContext doesn't
        // rebuild objects already cached.
        if (null == blurFilter) {
            blurFilter = new SingleFilterRenderer(appContext);
        }
        return blurFilter;
    }

    public CanvasTextureRenderer getBrightnessFilter() {
        if (null == brightnessFilter) {
            brightnessFilter = new CanvasTextureRenderer(appContext);
        }

        return brightnessFilter;
    }

    public ProgramFilter getEmojiFilter() {
        if (null == emojiFilter) {
            emojiFilter = new ProgramFilter(appContext);
            // init() runs only on first creation, so later calls get an already initialised
            // filter.
            emojiFilter.init();
        }

        return emojiFilter;
    }

    public ItemRenderChain getBlendFilter() {
        if (blendFilter == null) {
            blendFilter = new ItemRenderChain(appContext);
        }

        return blendFilter;
    }

    public FilterFrameRenderer getGlFilter() {
        if (glFilter == null) {
            glFilter = new FilterFrameRenderer(appContext);
        }

        return glFilter;
    }

    public OverlayRenderer getLutFilter() {
        if (lutFilter == null) {
            lutFilter = new OverlayRenderer(appContext);
        }

        return lutFilter;
    }

    public GPUImageFilter getTextureFilter() {
        if (null == textureFilter) {
            // textureFilter and imageFilter are separate instances of the same class, each
            // initialised once.
            textureFilter = new GPUImageFilter(appContext);
            textureFilter.init();
        }

        return textureFilter;
    }

    public GPUImageFilter getImageFilter() {
        if (null == imageFilter) {
            imageFilter = new GPUImageFilter(appContext);
            imageFilter.init();
        }

        return imageFilter;
    }

    public TextureCache getRenderer() {
        if (null == renderer) {
            // Built without the context, so this one doesn't depend on setAppContext.
            renderer = new TextureCache();
        }

        return renderer;
    }

    public AspectFitFilter getColorFilter() {
        if (null == colorFilter) {
            colorFilter = new AspectFitFilter(appContext);
            colorFilter.init();
        }

        return colorFilter;
    }

    public MaskRenderer getOverlayFilter() {
        if (null == overlayFilter) {
            overlayFilter = new MaskRenderer(appContext);
        }

        return overlayFilter;
    }

    public AspectFitFilter2 getMaskFilter() {
        if (null == maskFilter) {
            maskFilter = new AspectFitFilter2(appContext);
            maskFilter.init();
        }

        return maskFilter;
    }

    public FilterRenderer getStickerFilter() {
        if (null == stickerFilter) {
            stickerFilter = new FilterRenderer(appContext);
        }

        return stickerFilter;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Stores both values as given, with no check for zero or negative sizes.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
