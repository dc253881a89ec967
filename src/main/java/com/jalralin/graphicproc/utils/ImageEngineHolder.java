/*
 * Holds one lazily built instance of each GPU filter, renderer, texture cache and effect resource
 * used for image processing, all sharing the Context given through setContext. Each getter creates
 * its object on its first call and returns that same instance afterwards. setContext must
 * therefore come before any first call, since the stored context is handed to each constructor and
 * later changes do not reach objects already built. Frame size and the enabled flag are plain
 * state kept for callers.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;

import app.filter.blend.ShapeMaskBlendFilter;
import app.filter.blend.SimpleBlendFilter;

import app.fx.EffectEngine;
import app.render2.MaskRenderer;

import jp.co.cyberagent.android.gpuimage.AlphaBlendFilter;

import jp.co.cyberagent.android.gpuimage.BlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import render.effect.FilterRenderer;
import render.effect.OffscreenRenderer;
import render.effect.RenderPipeline;

import app.cache.EffectResource;

import texture.TextureCache;

public class ImageEngineHolder {
    private Context context;
    /**
     * Set only together through setFrameSize and read back through getFrameWidth and
     * getPixelHeight; nothing in this class uses them itself.
     */
    private int frameWidth, frameHeight;
    private GPUImageFilter renderEngine;
    private RenderPipeline filterEngine;
    /**
     * Returned by getBeautyEngine. Several getter names do not match their fields (getEffectEngine
     * returns eraseEngine, getMaskEngine returns effectEngine, getModelLoader returns
     * beautyEngine), so follow the getter body when tracing which object is in use.
     */
    private BlendFilter gpuEngine;
    private EffectResource beautyEngine;

    private GPUImageFilter outputEngine;
    private TextureCache timelineEngine;
    private ShapeMaskBlendFilter lookupEngine;
    private AlphaBlendFilter eraseEngine;
    private MaskRenderer portraitEngine;
    private FilterRenderer curveEngine;
    private OffscreenRenderer blendEngine;
    private SimpleBlendFilter toneEngine;
    private boolean enabled;
    private EffectEngine effectEngine;

    /**
     * Each step is null-guarded because an object exists only after its getter has run; filters
     * are torn down with destroy() and the other types with release(). The fields are not reset to
     * null, so a getter called after this returns the same instance instead of building a new one.
     */
    public void release() {
        if (timelineEngine != null) {
            timelineEngine.release();
        }
        if (lookupEngine != null) {
            lookupEngine.destroy();
        }
        if (filterEngine != null) {
            filterEngine.release();
        }
        if (renderEngine != null) {
            renderEngine.destroy();
        }
        if (outputEngine != null) {
            outputEngine.destroy();
        }
        if (eraseEngine != null) {
            eraseEngine.destroy();
        }
        if (beautyEngine != null) {
            beautyEngine.release();
        }
        if (toneEngine != null) {
            toneEngine.destroy();
        }
        if (portraitEngine != null) {
            portraitEngine.release();
        }
        if (blendEngine != null) {
            blendEngine.release();
        }
        if (curveEngine != null) {
            curveEngine.release();
        }
    }

    public int getPixelHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public FilterRenderer getCurveEngine() {
        if (curveEngine == null) {
            curveEngine = new FilterRenderer(context);
        }
        return curveEngine;
    }

    public OffscreenRenderer getBlendEngine() {
        if (blendEngine == null) {
            blendEngine = new OffscreenRenderer(context);
        }
        return blendEngine;
    }

    public AlphaBlendFilter getEffectEngine() {
        // Unlike the constructor-only getters, this one and those for output, render, lookup and
        // tone run init() once at creation, so callers receive an already initialized object and
        // init() is never repeated on later calls.
        if (eraseEngine == null) {
            eraseEngine = new AlphaBlendFilter(context);
            eraseEngine.init();
        }
        return eraseEngine;
    }

    public RenderPipeline getFilterEngine() {
        if (filterEngine == null) {
            filterEngine = new RenderPipeline(context);
        }
        return filterEngine;
    }

    public BlendFilter getBeautyEngine() {
        if (gpuEngine == null) {
            gpuEngine = new BlendFilter(context);
        }
        return gpuEngine;
    }

    public EffectEngine getMaskEngine() {
        if (effectEngine == null) {
            effectEngine = new EffectEngine(context);
        }
        return effectEngine;
    }


    public GPUImageFilter getOutputEngine() {
        if (outputEngine == null) {
            // Output and render engines are two separate GPUImageFilter instances built the same
            // way; each getter owns its own field.
            outputEngine = new GPUImageFilter(context);
            outputEngine.init();
        }
        return outputEngine;
    }

    public GPUImageFilter getRenderEngine() {
        if (renderEngine == null) {
            renderEngine = new GPUImageFilter(context);
            renderEngine.init();
        }
        return renderEngine;
    }

    public TextureCache getTimelineEngine() {
        if (timelineEngine == null) {
            timelineEngine = new TextureCache();
        }
        return timelineEngine;
    }

    public ShapeMaskBlendFilter getLookupEngine() {
        if (lookupEngine == null) {
            lookupEngine = new ShapeMaskBlendFilter(context);
            lookupEngine.init();
        }
        return lookupEngine;
    }

    public MaskRenderer getPortraitEngine() {
        if (portraitEngine == null) {
            portraitEngine = new MaskRenderer(context);
        }
        return portraitEngine;
    }

    public SimpleBlendFilter getToneEngine() {
        if (toneEngine == null) {
            toneEngine = new SimpleBlendFilter(context);
            toneEngine.init();
        }
        return toneEngine;
    }

    public EffectResource getModelLoader() {
        if (beautyEngine == null) {
            beautyEngine = new EffectResource(context);
        }
        return beautyEngine;
    }

    /**
     * No null check; a null context is passed as-is to every constructor that runs afterwards.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Width and height are stored as given, with no check for zero or negative sizes.
     */
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
