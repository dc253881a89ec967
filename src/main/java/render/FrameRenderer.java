/*
 * Builds one composited output frame from a ClipState by passing pooled FrameBuffers from stage to
 * stage in render: the source clip, an optional blend with a target clip, effect layers,
 * decoration items, a frame report, a picture-in-picture shader pass and an optional display pass.
 * Each stage takes its buffers from the LruTextureCache pool and releases the inputs it consumes,
 * so the caller ends up owning only the returned frame. GL filters are created lazily on first use
 * and kept in fields, and each clip gets its own cached ClipRenderer2. Width and height come from
 * setSize and stay zero until it is called.
 */
package render;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Pair;
import android.util.SizeF;

import app.util.MatrixUtils;

import app.image.FrameBuffer;
import app.image.GlStateStack;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.TextureCache;

import app.filter.ExternalTextureRenderer;

import app.pip.PipOverlayFilter;

import glfilter.LutFilter;

import strings.StringDecoder;

import config.ConfigManager;

import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

import effects.ClipEffectProcessor;
import app.render.BgTextureCreator;

import gpu.filter.AbstractBitmapFilter;
import gpu.filter.CenteredBitmapFilter;

import graphics.effect.EffectPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.WatermarkFilter;
import jp.co.cyberagent.android.gpuimage.FilterTypeSwitcher;
import jp.co.cyberagent.android.gpuimage.FilterCache;
import jp.co.cyberagent.android.gpuimage.AlphaScaleFilter;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;
import app.crop2.EffectProperty;
import jp.co.cyberagent.android.gpuimage.entity.MatrixParams;
import jp.co.cyberagent.android.gpuimage.util.FilterNativeUtils;

public class FrameRenderer {

    /**
     * Log tag, used only by release().
     */
    private final static String TAG = StringDecoder.decode("", "");
    private LutFilter adjustFilter;
    private AnimationFilter blurFilter;
    private FilterCache itemFilters;
    private boolean flipped;
    private ExternalTextureRenderer placementFilter;
    private AlphaScaleFilter transformFilter;
    private Context context;
    private WatermarkFilter displayFilter;
    /**
     * While this is false, renderClipFrame drops every clip's flipY request.
     */
    private boolean mirrorEnabled = true;
    /**
     * Defaults to true, so render ends with the display pass unless resetDisplay or
     * setDisplayEnabled(false) turns it off.
     */
    private boolean displayEnabled = true;
    private int width;
    private int height;
    /**
     * Fetched from LruTextureCache at the start of each render, and every helper below allocates
     * from it, so none of them may run before the first render.
     */
    private TextureCache bufferPool;
    private FilterTypeSwitcher primaryFilter;
    /**
     * Holds one ClipRenderer2 per clip; getClipFilter creates them and release() frees them.
     */
    private final Map<VideoClip2, ClipRenderer2> filterByClip;
    private BgTextureCreator glResources;
    private EffectRenderer2 blendFilter;
    private ClipEffectProcessor clipEffect;
    private FilterTypeSwitcher secondaryFilter;
    private PipOverlayFilter effectFilter;
    /**
     * Effect id that the current effectFilter was built for; a different id in a later state makes
     * applyShaderEffect build a new filter.
     */
    private int effectId;
    /**
     * Read only when the display filter is created, so a change takes effect only after
     * resetDisplay followed by re-enabling the display pass.
     */
    private boolean showOverlay;

    /**
     * Draws the surface holder's texture into a pooled buffer of the params' own size. The clip's
     * display matrix positions the quad and the surface texture matrix drives sampling. Returns
     * null when the params are null or the holder yields no video clip; otherwise the caller owns
     * the returned buffer and must release it. The placement filter is created once and reused on
     * every call.
     */
    private FrameBuffer applyClipMatrix(ClipRenderParams clipRenderParams) {
        if (clipRenderParams == null)
            return null;
        if (SurfaceHolderUtils.getVideoClip(clipRenderParams.getSurfaceHolder()) == null)
            return null;
        if (placementFilter == null) {
            placementFilter = new ExternalTextureRenderer(context);
            placementFilter.init();
        }
        float[] newTextureBuffer = new float[16];
        MatrixUtils.copyMatrix(clipRenderParams.getClip().getDisplayMatrix(), newTextureBuffer);
        // The output size is set on every call because each params object can carry its own size.
        placementFilter.onOutputSizeChanged(clipRenderParams.getWidth(), clipRenderParams.getHeight());
        placementFilter.setMvpMatrix(newTextureBuffer);
        placementFilter.setTextureMatrix(clipRenderParams.getTransformMatrix2());
        FrameBuffer frameBuffer1 = bufferPool.get2(clipRenderParams.getWidth(), clipRenderParams.getHeight());
        placementFilter.draw(clipRenderParams.getSurfaceHeight(), frameBuffer1.getFramebufferId());
        return frameBuffer1;
    }

    /**
     * Configures the clip's cached renderer with this call's flags and the renderer-wide size,
     * then hands the drawing to it. The flags are set again on every call because one
     * ClipRenderer2 serves a clip wherever it appears. isFlipX drives the overlay flag, flipY is
     * honoured only while mirrorEnabled is true, and the renderer-wide flipped flag becomes the
     * mirror setting.
     */
    private FrameBuffer renderClipFrame(ClipRenderParams clipParams, EffectProperty config, long startTime) {
        ClipRenderer2 filter = getClipFilter(clipParams.getClip());
        filter.setDrawOverlay(clipParams.isFlipX());
        filter.setFlip(mirrorEnabled && clipParams.isFlipY());
        filter.setMirror(flipped);
        filter.setSize(width, height);
        return filter.render(clipParams, config, startTime);
    }

    /**
     * Reports the finished frame to ConfigManager. The state's duration goes through integer
     * division by 1000, so 2_500_000 is reported as 2500. A null frame is skipped.
     */
    private void recordFrame(FrameBuffer frame, ClipState state) {
        if (frame == null)
            return;
        ConfigManager.getInstance(context).onFrameRendered(frame.getFramebufferId(), frame.getWidth(), frame.getHeight(), frame.getTextureId(), state.duration / 1000L);
    }

    /**
     * Runs each decoration item's filter on the running frame and composites the result over it
     * with applyOverlay. Items without a filter are skipped, because applyItemFilter hands back
     * the same buffer. Example with two filtered items: frame F gives A, and overlay(F, A, false)
     * gives B while keeping F. Then B gives C, and overlay(B, C, true) gives D and frees B.
     * Finally F is released and D is returned. The GL state is saved before the pass and restored
     * after it.
     */
    private FrameBuffer applyItemFilters(FrameBuffer frame, ClipState state) {
        GlStateStack.saveState();
        List<ImageItem4> itemList = state.decorations;
        FrameBuffer sourceFrame = frame;
        if (itemList != null && itemList.size() > 0) {
            for (ImageItem4 item : itemList) {
                // the incoming frame is released below, intermediate ones by the overlay pass
                FrameBuffer itemFrame = applyItemFilter(sourceFrame, item);
                if (itemFrame == sourceFrame)
                    continue;
                sourceFrame = applyOverlay(sourceFrame, itemFrame, sourceFrame != frame);
            }
        }
        frame.release();
        GlStateStack.restoreState();
        return sourceFrame;
    }

    /**
     * Draws each effect layer in state.filters and composites it onto the running frame. A layer's
     * opacity is the params speed times the keyframe player's current speed. If that product is
     * below 0.001 (for example 0.5 × 0.001 = 0.0005, or any negative product), or the
     * picture-in-picture clip is locked, the layer is skipped and its rendered frame freed.
     * Otherwise the frame goes through the clip effect processor, then the animation pass or the
     * LUT adjustment, then applyTransform. Last, applyMask blends the result over the running
     * frame.
     */
    private FrameBuffer applyClipEffects(FrameBuffer frame, ClipState state) {
        GlStateStack.saveState();
        FrameBuffer currentFrame = frame;
        List<ClipRenderParams> clipList = state.filters;
        for (ClipRenderParams clipParams : clipList) {
            // Each layer starts with blending off, so its render is not mixed with whatever was
            // drawn before.
            GLES20.glDisable(GLES20.GL_BLEND);
            FrameBuffer renderedFrame = renderClipFrame(clipParams, null, state.startTime);
            // Every layer must have a keyframe player, because it is dereferenced without a null
            // check.
            EffectPlayer player = clipParams.getKeyframe();
            PipItem mediaClip = SurfaceHolderUtils.getMediaClip(clipParams.getSurfaceHolder());
            if (!(clipParams.getSpeed() * player.getCurrentSpeed() < 0.001) && (mediaClip == null || !mediaClip.getClip().isLocked())) {
                FrameBuffer effectFrame = clipEffect.apply(renderedFrame, clipParams);
                FrameBuffer processedFrame = player.getItem().hasAnyAnimation()
                        ? applyBlur(effectFrame, player, clipParams)
                        : applyAdjustment(effectFrame, player);
                currentFrame = applyMask(currentFrame, applyTransform(processedFrame, clipParams), clipParams);
            } else {
                renderedFrame.release();
            }
        }
        GlStateStack.restoreState();
        return currentFrame;
    }

    /**
     * Runs the picture-in-picture shader on the first entry of overlayFilters only. That entry is
     * drawn through applyClipMatrix, and its texture and size feed effectFilter, while the running
     * frame is the draw input. The result buffer is cleared to transparent before the draw. If
     * anything in the try block throws, the error is printed and that transparent frame is
     * returned. Both inputs are released either way.
     */
    private FrameBuffer applyShaderEffect(FrameBuffer frame, ClipState state) {
        FrameBuffer resultFrame = bufferPool.get2(width, height);
        FrameBuffer currentFrame = frame;
        ClipRenderParams effectParams = state.overlayFilters.get(0);

        FrameBuffer paramFrame = applyClipMatrix(effectParams);

        try {
            int blendTexture = paramFrame.getTextureId();
            int blendWidth = paramFrame.getWidth();
            int blendHeight = paramFrame.getHeight();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, resultFrame.getFramebufferId());
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            PipEffectData pipEffect = state.pipEffect;
            // A new shader filter is built only when none exists yet or the effect id has changed.
            // With a null pipEffect, the previous filter is reused as it is.
            if (pipEffect != null)
                if (effectFilter == null || effectId != pipEffect.effectId) {
                    String shaderName = FilterNativeUtils.c(pipEffect.shaderType);
                    effectFilter = new PipOverlayFilter(context, shaderName);
                    effectFilter.init();
                    effectId = pipEffect.effectId;
                }
            effectFilter.setInputTexture(blendTexture);
            effectFilter.setOutputFrameBuffer(resultFrame.getFramebufferId());
            effectFilter.setImageSize(blendWidth, blendHeight);
            effectFilter.onOutputSizeChanged(width, height);
            effectFilter.onDraw(currentFrame.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDisable(GLES20.GL_BLEND);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        currentFrame.release();
        paramFrame.release();
        return resultFrame;
    }

    /**
     * Passes the three buffers to the lazily created EffectRenderer2 at the renderer's size, then
     * frees overlayFrame and tempFrame. baseFrame is kept, since render uses it as the blended
     * result.
     */
    private void blendLayers(FrameBuffer baseFrame, FrameBuffer overlayFrame, FrameBuffer tempFrame, ClipState state) {
        if (blendFilter == null)
            blendFilter = new EffectRenderer2(context, bufferPool);
        blendFilter.setSize(width, height);
        blendFilter.render(baseFrame, overlayFrame, tempFrame, state);
        overlayFrame.release();
        tempFrame.release();
    }

    /**
     * Final pass through the display filter into a fresh cleared buffer; the input frame is
     * released. The filter is built only while displayEnabled is true. showOverlay is applied
     * once, at build time: when true, it hides the secondary layer and turns adaptive scaling on.
     */
    private FrameBuffer applyDisplayFilter(FrameBuffer frame) {
        FrameBuffer outputFrame = bufferPool.get2(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrame.getFramebufferId());
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (displayEnabled && displayFilter == null) {
            displayFilter = new WatermarkFilter(context);
            displayFilter.init();
            if (showOverlay)
                displayFilter.setSecondaryHidden(true);
            displayFilter.setAdaptiveScale(showOverlay);
        }
        displayFilter.setOutputFrameBuffer(outputFrame.getFramebufferId());
        displayFilter.onOutputSizeChanged(width, height);
        displayFilter.onDraw(frame.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        frame.release();
        return outputFrame;
    }

    /**
     * Places the processed layer on the canvas using the keyframe player's position matrix and the
     * params' projection. The viewport is a square of side max(width, height) centred on the
     * buffer. For 1080×1920 it is 1920 wide at x = -420, so the parts of the square outside the
     * buffer are cut off. The input is released and the new buffer is returned.
     */
    private FrameBuffer applyTransform(FrameBuffer frame, ClipRenderParams clipParams) {
        EffectPlayer player = clipParams.getKeyframe();
        GLES20.glDisable(GLES20.GL_BLEND);
        // The transform filter gets its output size only when it is first created.
        ensureTransformFilter();
        FrameBuffer outputFrame = bufferPool.get2(width, height);

        int canvasSize = Math.max(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrame.getFramebufferId());
        GLES20.glViewport((width - canvasSize) / 2, (height - canvasSize) / 2, canvasSize, canvasSize);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        transformFilter.setAlpha(1.0F);
        transformFilter.setOutputFrameBuffer(outputFrame.getFramebufferId());
        float[] transformMatrix = new float[16];
        // Overlay-type players put the position matrix first in the product; all others put the
        // projection first.
        if (player.isOverlayType())
            MatrixUtils.multiplyShared(transformMatrix, player.getCurrentPositionMatrix(), clipParams.getProjectionMatrix());
        else
            MatrixUtils.multiplyShared(transformMatrix, clipParams.getProjectionMatrix(), player.getCurrentPositionMatrix());
        transformFilter.setMvpMatrix(transformMatrix);
        transformFilter.onDraw(frame.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        frame.release();
        return outputFrame;
    }

    /**
     * Runs the keyframe animation filter into a buffer the size of the input. Its working size is
     * the clip's base size plus a border range of height × border ratio × 2 on each axis; an
     * 800×600 base with ratio 0.05 gives 60, so the size is 860×660. When draw reports success the
     * two buffers swap, so the drawn one is returned and the input freed. Otherwise the unused
     * output is freed and the input is returned unchanged. The holder must yield a
     * picture-in-picture item.
     */
    private FrameBuffer applyBlur(FrameBuffer frame, EffectPlayer player, ClipRenderParams clipParams) {
        ensureBlurFilter();
        FrameBuffer outputFrame = bufferPool.get2(frame.getWidth(), frame.getHeight());
        PipItem mediaClip = SurfaceHolderUtils.getMediaClip(clipParams.getSurfaceHolder());
        SizeF clipSize = mediaClip.getBaseSize();
        int blurRange = (int) (clipSize.getHeight() * mediaClip.getBorderRatio() * 2.0F);
        blurFilter.setSize((int) clipSize.getWidth() + blurRange, (int) clipSize.getHeight() + blurRange);
        blurFilter.setItem(player.getItem());
        blurFilter.setEnabled(player.isEnabled());
        blurFilter.updateForTime(player.getTimestamp());
        if (blurFilter.draw(frame.getTextureId(), outputFrame.getFramebufferId())) {
            FrameBuffer tempFrame = frame;
            frame = outputFrame;
            outputFrame = tempFrame;
        }
        outputFrame.release();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frame;
    }

    /**
     * Composites the transformed layer, bound as the second texture, with the running frame
     * through the primary switcher. The opacity is the layer's speed times the player's current
     * speed, and the layer's rotation value is passed as the filter type. Both inputs are released
     * and a new buffer is returned.
     */
    private FrameBuffer applyMask(FrameBuffer frame, FrameBuffer maskFrame, ClipRenderParams clipParams) {
        ensurePrimaryFilter();
        FrameBuffer outputFrame = bufferPool.get2(width, height);
        EffectPlayer player = clipParams.getKeyframe();
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrame.getFramebufferId());
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        primaryFilter.setOutputFrameBuffer(outputFrame.getFramebufferId());
        primaryFilter.setOpacity(clipParams.getSpeed() * player.getCurrentSpeed());
        primaryFilter.setFilterType(clipParams.getRotation());
        primaryFilter.setMvpMatrix(MatrixUtils.identityMatrix);
        primaryFilter.applyMvpMatrix(MatrixUtils.identityMatrix);
        primaryFilter.setVariantParam(maskFrame.getTextureId(), false);
        primaryFilter.onDraw(frame.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        frame.release();
        maskFrame.release();
        return outputFrame;
    }

    /**
     * Composites overlayFrame onto baseFrame with filter type 0 into a new buffer. overlayFrame is
     * always released; baseFrame is released only when releaseBase is true, which lets
     * applyItemFilters keep the frame it received.
     */
    private FrameBuffer applyOverlay(FrameBuffer baseFrame, FrameBuffer overlayFrame, boolean releaseBase) {
        ensureSecondaryFilter();
        FrameBuffer outputFrame = bufferPool.get2(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrame.getFramebufferId());
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        secondaryFilter.setOutputFrameBuffer(outputFrame.getFramebufferId());
        secondaryFilter.setFilterType(0);
        secondaryFilter.setMvpMatrix(MatrixUtils.identityMatrix);
        secondaryFilter.applyMvpMatrix(MatrixUtils.identityMatrix);
        secondaryFilter.setVariantParam(overlayFrame.getTextureId(), false);
        secondaryFilter.onDraw(baseFrame.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (releaseBase)
            baseFrame.release();
        overlayFrame.release();
        return outputFrame;
    }

    /**
     * A current type of -1 means no LUT, and the input is returned unchanged. Otherwise the LUT
     * draws into a buffer the size of the input, and the input is released.
     */
    private FrameBuffer applyAdjustment(FrameBuffer input, EffectPlayer effectPlayer) {
        if (effectPlayer.getCurrentType() != -1) {
            ensureAdjustFilter();
            int type = effectPlayer.getCurrentType();
            if (type != -1) {
                adjustFilter.setLutId(type);
                adjustFilter.setTextureMatrix(effectPlayer.getCurrentTextureMatrix());
                adjustFilter.setFlip(false, true);

                FrameBuffer frameBuffer = bufferPool.get2(input.getWidth(), input.getHeight());

                adjustFilter.draw(input.getTextureId(), frameBuffer.getFramebufferId());
                input.release();
                return frameBuffer;
            }
        }

        return input;
    }

    /**
     * Looks up a cached filter for the item's adjust parameters. With none, the input buffer
     * itself is returned, which applyItemFilters treats as nothing to composite. This method does
     * not release its input; the caller handles that.
     */
    private FrameBuffer applyItemFilter(FrameBuffer frame, ImageItem4 item) {
        MatrixParams animParams = item.getAdjustInfo();
        AbstractBitmapFilter filter = itemFilters.getFilter(animParams);
        if (filter == null)
            return frame;
        filter.onOutputSizeChanged(width, height);
        if (filter instanceof CenteredBitmapFilter)
            ((CenteredBitmapFilter) filter).setCenterAndSize(item.getCenterAndSize());
        filter.applyFilter(animParams);
        FrameBuffer itemFrame = bufferPool.get2(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, itemFrame.getFramebufferId());
        GLES20.glViewport(0, 0, width, height);
        filter.setOutputFrameBuffer(itemFrame.getFramebufferId());
        filter.onDraw(frame.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return itemFrame;
    }

    /**
     * Renderers are keyed by the clip object in a HashMap and kept until release(), so a clip's
     * renderer and its state persist across frames.
     */
    private ClipRenderer2 getClipFilter(VideoClip2 clip) {
        if (filterByClip.containsKey(clip))
            return filterByClip.get(clip);
        ClipRenderer2 renderer = new ClipRenderer2(context, glResources);
        filterByClip.put(clip, renderer);
        return renderer;
    }

    /**
     * These checks treat null and empty lists alike; hasClips gates the shader pass, which reads
     * index 0.
     */
    private boolean hasClips(ClipState state) {
        List<ClipRenderParams> list = state.overlayFilters;
        return (list != null && !list.isEmpty());
    }

    private boolean hasItems(ClipState state) {
        List<ImageItem4> item = state.decorations;
        return (item != null && !item.isEmpty());
    }

    private boolean hasEffects(ClipState state) {
        List<ClipRenderParams> filter = state.filters;
        return (filter != null && !filter.isEmpty());
    }

    private boolean hasShader(ClipState state) {
        return state.targetFilter != null;
    }

    /**
     * The transform, primary and secondary filters get their output size only at creation, while
     * the adjust and blur filters are resized on every call. A later setSize therefore reaches
     * only the adjust and blur filters.
     */
    private void ensureTransformFilter() {
        if (transformFilter == null) {
            transformFilter = new AlphaScaleFilter(context);
            transformFilter.init();
            transformFilter.onOutputSizeChanged(width, height);
        }
    }

    private void ensureAdjustFilter() {
        if (adjustFilter == null) {
            adjustFilter = new LutFilter(context);
            adjustFilter.init();
        }
        adjustFilter.onOutputSizeChanged(width, height);
    }

    /**
     * The secondary and primary switchers are separate instances, so the overlay pass and the mask
     * pass keep their own settings, such as opacity and filter type.
     */
    private void ensureSecondaryFilter() {
        if (secondaryFilter == null) {
            secondaryFilter = new FilterTypeSwitcher(context);
            secondaryFilter.init();
            secondaryFilter.onOutputSizeChanged(width, height);
        }
    }

    private void ensureBlurFilter() {
        if (blurFilter == null) {
            blurFilter = new AnimationFilter(context);
            blurFilter.init();
        }
        blurFilter.onOutputSizeChanged(width, height);
    }

    private void ensurePrimaryFilter() {
        if (primaryFilter == null) {
            primaryFilter = new FilterTypeSwitcher(context);
            primaryFilter.init();
            primaryFilter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * The per-clip map and the shared helpers are built here; the GL filters held in fields are
     * created lazily on first use.
     */
    public FrameRenderer(Context context) {
        this.context = context;
        filterByClip = new HashMap<>();
        clipEffect = new ClipEffectProcessor(this.context);
        itemFilters = new FilterCache(this.context);
        glResources = new BgTextureCreator(this.context);
    }

    /**
     * Stores the canvas size used for new buffers and viewports from the next render on.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Releases every cached clip renderer and empties the map, so later renders build new
     * renderers. It then frees the helpers and whichever optional filters were created.
     */
    public void release() {
        for (Map.Entry<VideoClip2, ClipRenderer2> entry : filterByClip.entrySet())
            entry.getValue().releaseChain();
        filterByClip.clear();
        glResources.reset();
        if (blendFilter != null)
            blendFilter.release();
        clipEffect.release();
        itemFilters.destroy();
        if (displayFilter != null)
            displayFilter.destroy();
        if (effectFilter != null)
            effectFilter.destroy();
        Log.e(TAG, StringDecoder.decode("", ""));
    }

    /**
     * Forwards the code to the blend renderer; nothing happens until a blended frame has created
     * it.
     */
    public void setPosition(int position) {
        if (blendFilter != null)
            blendFilter.releaseForCode(position);
    }

    /**
     * Drops the display filter reference and disables the display pass, so render returns frames
     * without it. Re-enabling builds a fresh filter, which reads showOverlay again.
     */
    public void resetDisplay() {
        displayFilter = null;
        displayEnabled = false;
    }

    public void setMirrorEnabled(boolean enabled) {
        mirrorEnabled = enabled;
    }

    /**
     * Applied as the mirror flag to each clip renderer on its next renderClipFrame.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setDisplayEnabled(boolean enabled) {
        displayEnabled = enabled;
    }

    public void setShowOverlay(boolean show) {
        this.showOverlay = show;
    }

    /**
     * Returns null when the state has no source params; otherwise the caller owns the returned
     * buffer. The stages run in order, each consuming the previous buffer: optional blend with the
     * target clip, effect layers, decoration items, frame report, picture-in-picture shader, then
     * the display pass. The source is rendered with the state's duration as its time, and the
     * target with startTime.
     */
    public FrameBuffer render(ClipState clipState) {
        if (clipState.sourceFilter == null)
            return null;
        // The pool is fetched here, so every helper below draws its buffers from it.
        bufferPool = LruTextureCache.getInstance(context);

        FrameBuffer sourceFrame = renderClipFrame(clipState.sourceFilter, clipState.maskParams, clipState.duration);

        FrameBuffer finalFrame = null;
        if (hasShader(clipState)) {
            // The blend result goes into this fresh buffer; blendLayers frees the source and
            // target frames.
            finalFrame = bufferPool.get2(width, height);
            FrameBuffer targetFrame = renderClipFrame(clipState.targetFilter, clipState.maskParams, clipState.startTime);
            blendLayers(finalFrame, sourceFrame, targetFrame, clipState);
        } else {
            finalFrame = sourceFrame;
        }

        try {
            if (hasEffects(clipState))
                finalFrame = applyClipEffects(finalFrame, clipState);

            if (hasItems(clipState))
                finalFrame = applyItemFilters(finalFrame, clipState);
        } catch (Throwable error) {
            // failures here are ignored; rendering goes on with the frame produced so far
        }

        // The report runs before the shader and display passes, so it sees the frame without them.
        recordFrame(finalFrame, clipState);
        if (hasClips(clipState))
            finalFrame = applyShaderEffect(finalFrame, clipState);

        if (displayEnabled)
            return applyDisplayFilter(finalFrame);

        return finalFrame;
    }

    /**
     * Returns null until a render has built the display filter.
     */
    public Pair<Rect, Rect> getCropRects() {
        if (displayFilter == null)
            return null;
        return displayFilter.getWatermarkRects();
    }

    /**
     * Acts only while a display filter exists and display is enabled; the flag goes to
     * setSecondaryHidden.
     */
    public void setFilterEnabled(boolean enabled) {
        if (displayFilter == null)
            return;
        if (displayEnabled)
            displayFilter.setSecondaryHidden(enabled);
    }

    public boolean isDisplayEnabled() {
        return displayEnabled;
    }

}
