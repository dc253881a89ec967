/*
 * Composes one output frame from a ClipSnapshot while a GL context is current. The incoming clip
 * is rendered, then blended with the outgoing clip through a transition if there is one. The frame
 * then goes through each per-clip effect and each mosaic item, and the result is handed to
 * ImagerManager. Intermediate frames come from a framebuffer pool fetched in render, and most
 * stages recycle their input buffers once drawn and return a new buffer. Filters are created
 * lazily on first use, so setOutputSize must be called before render. One TransitionRenderer is
 * kept per VideoClip until release.
 */
package app.compositor;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;
import android.util.SizeF;

import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

import app.crop2.EffectProperty;
import app.crop2.TransformProperty;
import app.gl.FrameBufferCache;
import app.gl.FrameBufferPool;
import app.gl.GlBlendStateUtils;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;
import app.mosaic.MagnifierFilter;
import app.mosaic.MosaicFilter;
import app.render.BgTextureCreator;
import app.render.EffectProcessor;
import app.util.MatrixUtil;

import imaging.ImagerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.FilterTypeSwitcher;
import jp.co.cyberagent.android.gpuimage.MosaicFilterCache;
import jp.co.cyberagent.android.gpuimage.AlphaScaleFilter;

import graphics.effect.EffectPlayer;
import glfilter.LutFilter;

public class RealCompositor {

    /**
     * One renderer per clip, created the first time that clip is rendered and released in release.
     */
    private final Map<VideoClip, TransitionRenderer> itemRenderers;

    private AlphaScaleFilter opacityFilter;
    /**
     * Assigned at the start of each render; every drawing helper takes its buffers from it.
     */
    private FrameBufferPool framebufferPool;
    private TransitionProcessor transitionProcessor;
    private LutFilter lutFilter;
    private MosaicFilterCache mosaicFilterCache;
    private Context context;

    private SimpleClipRenderer blurRenderer;

    private int outputWidth;
    private int outputHeight;
    private EffectProcessor effectsHelper; //效果器渲染
    /**
     * Combined with a request's looping flag, this decides whether the clip is rendered mirrored.
     */
    private boolean outputEnabled = true;
    private BgTextureCreator cacheHelper;
    private FilterTypeSwitcher overlayFilter;
    private FilterTypeSwitcher colorFilter;
    /**
     * Passed to each clip renderer as its reversed setting.
     */
    private boolean previewMode;

    public RealCompositor(Context context) {
        this.context = context;
        itemRenderers = new HashMap<>();
        this.effectsHelper = new EffectProcessor(context);
        this.mosaicFilterCache = new MosaicFilterCache(context);
        this.cacheHelper = new BgTextureCreator(context);
    }

    /**
     * Skips a null result. The snapshot's end time is divided by 1000 before it is handed over,
     * e.g. 5,000,000 becomes 5,000.
     */
    private void reportFrame(TextureFrameBuffer resultFrame, ClipSnapshot request) {
        if (resultFrame != null) {
            long timeUs = request.endTime / 1000L;
            ImagerManager.getInstance(this.context)
                    .applyFrame(resultFrame.getTextureId(),
                            resultFrame.getFramebufferId(),
                            resultFrame.getWidth(),
                            resultFrame.getHeight(), timeUs);
        }
    }

    /**
     * Draws each sticker item over the frame in list order, and skips an item whose filter draws
     * nothing. Once an item has been drawn, later overlays recycle the previous intermediate
     * buffer, while the base buffer is recycled once after the loop. Blend state is saved and
     * restored around the whole pass.
     */
    private TextureFrameBuffer applyItems(TextureFrameBuffer baseFrameBuffer, ClipSnapshot request) {
        GlBlendStateUtils.saveBlendState();
        TextureFrameBuffer frameBuffer = baseFrameBuffer;
        List<MosaicItem> items = request.stickers;
        if (items != null && items.size() > 0) {
            for (MosaicItem item : items) {
                // True only when the current frame is an intermediate made by an earlier overlay,
                // so applyOverlay frees it; the base frame is left for the recycle after the loop.
                boolean sourceRecycle = frameBuffer != baseFrameBuffer;
                TextureFrameBuffer itemFrameBuffer = applyItem(frameBuffer, item);
                if (itemFrameBuffer == frameBuffer) {
                    continue;
                }
                frameBuffer = applyOverlay(frameBuffer, itemFrameBuffer, sourceRecycle);
            }
        }
        baseFrameBuffer.recycle();

        GlBlendStateUtils.restoreBlendState();
        return frameBuffer;
    }

    /**
     * Runs each filter request in order. The request's clip is rendered at the snapshot's start
     * time and put through its effect, then through a mask blur or a LUT. applyTransform then
     * positions it, and applyColorFilter blends it onto the running frame and recycles the old
     * frame.
     */
    private TextureFrameBuffer applyEffects(TextureFrameBuffer baseFrameBuffer, ClipSnapshot request) {
        GlBlendStateUtils.saveBlendState();
        TextureFrameBuffer frameBuffer = baseFrameBuffer;
        for (ClipRequest r : request.filters) {

            GLES20.glDisable(GLES20.GL_BLEND);
            TextureFrameBuffer inputFrameBuffer = renderClip(r, null, request.startTime);

            EffectPlayer params = r.getParams();
            PipItem mediaClip = ClipDataUtils.getMediaClip(r.getSurface());

            // The product of request speed and player speed becomes the blend opacity later. Below
            // 0.001, including negative values, the effect is skipped, e.g. 0.5 × 0.001 = 0.0005.
            boolean negative = r.getSpeed() * params.getCurrentSpeed() < 0.001;
            // The effect is also skipped when the surface's clip is locked; the rendered input is
            // recycled so the pool gets it back.
            if (negative || (mediaClip != null && mediaClip.getClip().isLocked())) {
                inputFrameBuffer.recycle();
                continue;
            }

            TextureFrameBuffer outputFrameBuffer;
            TextureFrameBuffer effectResult = effectsHelper.applyEffect(inputFrameBuffer, r);

            // Effect-category items go through the mask blur renderer, and all others go through
            // the LUT step.
            if (params.getItem().isEffectCategory()) {
                outputFrameBuffer = applyMaskBlur(effectResult, params, r);
            } else {
                outputFrameBuffer = applyLut(effectResult, params);
            }

            outputFrameBuffer = applyTransform(outputFrameBuffer, r);
            outputFrameBuffer = applyColorFilter(frameBuffer, outputFrameBuffer, r);

            frameBuffer = outputFrameBuffer;
        }
        GlBlendStateUtils.restoreBlendState();
        return frameBuffer;
    }

    /**
     * Draws the transition between the two clips into outputFrameBuffer, then recycles both
     * inputs. The processor is created once, with the pool that is current at that time, and is
     * resized on every call.
     */
    private void blendMask(
            TextureFrameBuffer outputFrameBuffer,
            TextureFrameBuffer inputFrameBuffer1,
            TextureFrameBuffer inputFrameBuffer2,
            ClipSnapshot request) {
        if (transitionProcessor == null) {
            transitionProcessor = new TransitionProcessor(context, framebufferPool);
        }
        transitionProcessor.setSize(outputWidth, outputHeight);
        transitionProcessor.renderTransition(
                outputFrameBuffer, inputFrameBuffer1, inputFrameBuffer2, request);
        inputFrameBuffer1.recycle();
        inputFrameBuffer2.recycle();
    }

    private TextureFrameBuffer applyTransform(TextureFrameBuffer inputFrameBuffer, ClipRequest request) {

        EffectPlayer params = request.getParams();
        GLES20.glDisable(GLES20.GL_BLEND);
        ensureFilter();

        // Square viewport centered on the output, sized by its larger side
        int oMax = Math.max(outputWidth, outputHeight);
        // For example, an output of 1080×1920 gives oMax 1920, oX = (1080 − 1920) / 2 = −420 and
        // oY 0, so the square spills equally past the left and right edges.
        int oX = (outputWidth - oMax) / 2;
        int oY = (outputHeight - oMax) / 2;
        TextureFrameBuffer frameBuffer = framebufferPool.get2(outputWidth, outputHeight);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebufferId());
        GLES20.glViewport(oX, oY, oMax, oMax);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        opacityFilter.setAlpha(1.0f);
        opacityFilter.setOutputFrameBuffer(frameBuffer.getFramebufferId());

        float[] mvpMatrix = new float[16];
        // Overlay-type players put the position matrix first and the user matrix second; others
        // use the opposite order, so the two transforms compose differently.
        if (params.isOverlayType()) {
            MatrixUtil.multiplyAndStore(mvpMatrix, params.getCurrentPositionMatrix(), request.getUserMatrix());
        } else {
            MatrixUtil.multiplyAndStore(mvpMatrix, request.getUserMatrix(), params.getCurrentPositionMatrix());
        }

        opacityFilter.setMvpMatrix(mvpMatrix);

        opacityFilter.onDraw(inputFrameBuffer.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glDisable(GLES20.GL_BLEND);

        // The drawn input is recycled, and the caller receives only the new, output-sized buffer.
        inputFrameBuffer.recycle();
        return frameBuffer;
    }

    /**
     * Draws the input through the blur renderer into a new buffer of the input's size. If draw
     * reports false, the new buffer is recycled and the untouched input is returned instead.
     */
    private TextureFrameBuffer applyMaskBlur(TextureFrameBuffer inputFrameBuffer, EffectPlayer params, ClipRequest r) {
        ensureBlur();

        TextureFrameBuffer frameBuffer = framebufferPool.get2(inputFrameBuffer.getWidth(), inputFrameBuffer.getHeight());
        PipItem mediaClip = ClipDataUtils.getMediaClip(r.getSurface());
        SizeF sizeF = mediaClip.getBaseSize();
        // The padding is twice the base height times the border ratio, and it is added to both
        // width and height. For example, a base of 1000×500 with ratio 0.1 gives 100, so the blur
        // size is 1100×600.
        int wPadding = (int) (sizeF.getHeight() * mediaClip.getBorderRatio() * 2);
        blurRenderer.setSize((int) sizeF.getWidth() + wPadding, (int) sizeF.getHeight() + wPadding);
        blurRenderer.setClip(params.getItem());
        blurRenderer.setEnabled(params.isEnabled());
        blurRenderer.updateTime(params.getTimestamp());
        if (blurRenderer.draw(inputFrameBuffer.getTextureId(), frameBuffer.getFramebufferId())) {
            inputFrameBuffer.recycle();
            inputFrameBuffer = frameBuffer;
        } else {
            frameBuffer.recycle();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return inputFrameBuffer;
    }

    //特效混色
    private TextureFrameBuffer applyColorFilter(
            TextureFrameBuffer maskFrameBuffer,
            TextureFrameBuffer inputFrameBuffer,
            ClipRequest request) {
        // Blends the transformed effect frame onto the running frame: the running frame is drawn
        // as the base texture and the effect frame as the second input. The opacity is the same
        // speed product checked in applyEffects, and the request's rotation value is passed as the
        // filter type. Both inputs are recycled.
        ensureColorFilter();

        GLES20.glDisable(GLES20.GL_BLEND);
        EffectPlayer params = request.getParams();
        TextureFrameBuffer outputFrameBuffer =
                framebufferPool.get2(outputWidth, outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrameBuffer.getFramebufferId());
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        colorFilter.setOutputFrameBuffer(outputFrameBuffer.getFramebufferId());
        colorFilter.setOpacity(request.getSpeed() * params.getCurrentSpeed());
        colorFilter.setFilterType(request.getRotation());
        // We have do transform in applyTransform
        float[] identity = MatrixUtil.identityMatrix;
        colorFilter.setMvpMatrix(identity);
        colorFilter.applyMvpMatrix(identity);

        colorFilter.setVariantParam(inputFrameBuffer.getTextureId(), false);
        colorFilter.onDraw(maskFrameBuffer.getTextureId(),
                GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisable(GLES20.GL_BLEND);

        maskFrameBuffer.recycle();
        inputFrameBuffer.recycle();
        return outputFrameBuffer;
    }

    /**
     * Draws an item frame over the back frame with filter type 0 into a new output-sized buffer.
     * The item frame is always recycled; the back frame is recycled only when backReycle is set.
     */
    private TextureFrameBuffer applyOverlay(
            TextureFrameBuffer backFrameBuffer,
            TextureFrameBuffer inputFrameBuffer, boolean backReycle) {
        ensureOverlay();

        TextureFrameBuffer outputFrameBuffer =
                framebufferPool.get2(outputWidth, outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrameBuffer.getFramebufferId());
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        overlayFilter.setOutputFrameBuffer(outputFrameBuffer.getFramebufferId());
        overlayFilter.setFilterType(0);
        // We have do transform in applyTransform
        float[] identity = MatrixUtil.identityMatrix;
        overlayFilter.setMvpMatrix(identity);
        overlayFilter.applyMvpMatrix(identity);

        overlayFilter.setVariantParam(inputFrameBuffer.getTextureId(), false);
        overlayFilter.onDraw(backFrameBuffer.getTextureId(),
                GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (backReycle) {
            backFrameBuffer.recycle();
        }
        inputFrameBuffer.recycle();
        return outputFrameBuffer;
    }

    /**
     * A current type of -1 leaves the frame unchanged and does not recycle it. Any other value is
     * used as the LUT id and drawn into a new buffer of the same size, and the input is recycled.
     */
    private TextureFrameBuffer applyLut(TextureFrameBuffer frameBuffer, EffectPlayer p) {
        if (p.getCurrentType() != -1) {
            ensureLut();

            TextureFrameBuffer curBuffer = frameBuffer;
            int lutIndex = p.getCurrentType();
            if (lutIndex != -1) {
                lutFilter.setLutId(lutIndex);
                lutFilter.setTextureMatrix(p.getCurrentTextureMatrix());
                lutFilter.setFlip(false, true);

                TextureFrameBuffer outputFrameBuffer =
                        framebufferPool.get2(frameBuffer.getWidth(), frameBuffer.getHeight());
                lutFilter.draw(frameBuffer.getTextureId(), outputFrameBuffer.getFramebufferId());

                frameBuffer.recycle();
                curBuffer = outputFrameBuffer;
            }
            frameBuffer = curBuffer;
        }
        return frameBuffer;
    }

    private TextureFrameBuffer applyItem(
            TextureFrameBuffer frameBuffer,
            MosaicItem item) {

        TransformProperty property = item.getProperty();
        MosaicFilter filter = mosaicFilterCache.getFilter(property);
        // A null filter means the item is not drawn, and the same buffer is returned. applyItems
        // then skips the overlay for it.
        if (filter != null) {
            filter.onOutputSizeChanged(outputWidth, outputHeight);

            // Hard constraint for magnifier
            if (filter instanceof MagnifierFilter) {
                MagnifierFilter cf = (MagnifierFilter) filter;
                // Magnifier filters also take their center from the item's shader params before
                // the common params are applied.
                cf.setCenter(item.getShaderParams());
            }

            filter.applyParams(property);
            TextureFrameBuffer outputFrameBuffer =
                    framebufferPool.get2(outputWidth, outputHeight);

            // glViewport, clear use the same width, height as output buffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrameBuffer.getFramebufferId());
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            filter.setOutputFrameBuffer(outputFrameBuffer.getFramebufferId());
            filter.onDraw(frameBuffer.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return outputFrameBuffer;
        }

        return frameBuffer;
    }

    /**
     * Keyed by the VideoClip's equals and hashCode; a new renderer is made and stored on the first
     * lookup of each clip.
     */
    private TransitionRenderer getItemRenderer(VideoClip item) {
        if (itemRenderers.containsKey(item)) {
            return itemRenderers.get(item);
        }
        TransitionRenderer r = new TransitionRenderer(context, cacheHelper);
        itemRenderers.put(item, r);
        return r;
    }


    private boolean hasItems(ClipSnapshot req) {
        List<MosaicItem> items = req.stickers;
        return items != null && !items.isEmpty();
    }

    private boolean hasEffects(ClipSnapshot req) {
        return req.filters != null && !req.filters.isEmpty();
    }

    /**
     * A snapshot with an outgoing clip is treated as a transition.
     */
    private boolean hasMask(ClipSnapshot req) {
        return req.outFilter != null;
    }

    /**
     * The output size is applied only when the filter is first created, and the same holds for
     * ensureOverlay and ensureColorFilter. Later setOutputSize calls don't reach these filters,
     * unlike ensureLut and ensureBlur, which resize on every call.
     */
    private void ensureFilter() {
        if (opacityFilter == null) {
            opacityFilter = new AlphaScaleFilter(context);
            opacityFilter.init();
            opacityFilter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    private void ensureLut() {
        if (lutFilter == null) {
            lutFilter = new LutFilter(context);
            lutFilter.init();
        }
        lutFilter.onOutputSizeChanged(outputWidth, outputHeight);
    }

    private void ensureOverlay() {
        if (overlayFilter == null) {
            overlayFilter = new FilterTypeSwitcher(context);
            overlayFilter.init();
            overlayFilter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    private void ensureBlur() {
        if (blurRenderer == null) {
            blurRenderer = new SimpleClipRenderer(context);
            blurRenderer.init();
        }
        blurRenderer.onOutputSizeChanged(outputWidth, outputHeight);
    }

    private void ensureColorFilter() {
        if (colorFilter == null) {
            colorFilter = new FilterTypeSwitcher(context);
            colorFilter.init();
            colorFilter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    /**
     * Read by every drawing step and by the lazy filter setup, so set it before the first render.
     */
    public void setOutputSize(int outW, int outH) {
        this.outputWidth = outW;
        this.outputHeight = outH;
    }

    /**
     * Sets up the clip's cached renderer from the request and the compositor flags. Mirroring
     * requires both outputEnabled and the request's looping flag, and reversal follows
     * previewMode.
     */
    private TextureFrameBuffer renderClip(
            ClipRequest request, EffectProperty effect, long curTime) {
        TransitionRenderer renderer = getItemRenderer(request.getClip());
        renderer.setFlipped(request.isFlipped());
        renderer.setMirrored(outputEnabled && request.isLooping());
        renderer.setReversed(previewMode);
        renderer.setSize(outputWidth, outputHeight);

        return renderer.render(request, effect, curTime);
    }

    /**
     * Returns null without drawing when the snapshot has no incoming clip.
     */
    public TextureFrameBuffer render(ClipSnapshot request) {
        if (request.inFilter == null) {
            return null;
        }

        // Fetched before any drawing so that the helpers below, which take buffers from it, have a
        // pool.
        framebufferPool = FrameBufferCache.getInstance(context);

        // The incoming clip is rendered at the end time and the outgoing one at the start time.
        // Without an outgoing clip, the incoming frame is used directly.
        TextureFrameBuffer inputFrame1 = renderClip(request.inFilter, request.params, request.endTime);
        TextureFrameBuffer maskFrameBuffer = inputFrame1;
        if (hasMask(request)) {
            maskFrameBuffer = framebufferPool.get2(outputWidth, outputHeight);
            TextureFrameBuffer inputFrame2 = renderClip(request.outFilter, request.params, request.startTime);
            blendMask(maskFrameBuffer, inputFrame1, inputFrame2, request);
        }
        // Any failure while applying effects or items is logged, the blend state is restored and
        // no frame is reported; the empty frame is returned, as the result may be recycled.
        try {
            if (hasEffects(request)) {
                maskFrameBuffer = applyEffects(maskFrameBuffer, request);
            }

            if (hasItems(request)) {
                maskFrameBuffer = applyItems(maskFrameBuffer, request);
            }
        } catch (Throwable e) {
            Log.e("Compositor", "render failed", e);
            GlBlendStateUtils.restoreBlendState();
            return TextureFrameBuffer.empty;
        }
        reportFrame(maskFrameBuffer, request);
        return maskFrameBuffer;
    }

    /**
     * Releases every cached clip renderer and clears the map, then resets the background texture
     * helper. It also releases the transition processor if one was created, plus the effect and
     * mosaic helpers.
     */
    public void release() {
        for (Map.Entry<VideoClip, TransitionRenderer> entry : itemRenderers.entrySet()) {
            TransitionRenderer r = entry.getValue();
            r.release();
        }

        itemRenderers.clear();
        cacheHelper.reset();

		if (transitionProcessor != null) {
			transitionProcessor.release();
		}

        effectsHelper.release();
        mosaicFilterCache.release();

        Log.e("Compositor", "release RealCompositor");
    }

    /**
     * Does nothing until a transition has been drawn, since the processor is only created in
     * blendMask.
     */
    public void releaseTransitionFiltersForType(int type) {
        if (transitionProcessor != null) {
            transitionProcessor.releaseFiltersForType(type);
        }
    }

    public void setOutputEnabled(boolean enable) {
        outputEnabled = enable;
    }

    public void setPreviewMode(boolean preview) {
        previewMode = preview;
    }
}
