/*
 * Composites one video frame over a selectable background layer. mvTextureId picks the layer: at
 * -1, mvFilter draws a gradient or alphaFilter a checkerboard, and a loaded background texture is
 * blended through blendFilter. Ids other than -1 and -10 draw through an AlphaCompositeFilter
 * overlay. The frame then goes through ClipRenderer, falling back to a plain GPUImageFilter, with
 * an optional dashed-rect pass and optional premultiplied blending. updateLayer and
 * updateTextureMatrix only queue work with runOnDraw. setClip must run before that work or onDraw,
 * since only it creates mvEffect.
 */
package app.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.jalralin.instashot.videoengine.VideoClip;

import app.compositor.ClipRenderer;

import app.gl.GlBlendStateUtils;
import app.gl.GlBuffers;
import app.gl.ImageUtils;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.AlphaCompositeFilter;
import jp.co.cyberagent.android.gpuimage.BaseFilter;
import jp.co.cyberagent.android.gpuimage.CheckerboardFilter;
import jp.co.cyberagent.android.gpuimage.DashedRectFilter;
import jp.co.cyberagent.android.gpuimage.ColorGradientFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OffscreenBuffer;
import jp.co.cyberagent.android.gpuimage.Vec2ParamFilter;

public class MvRenderer extends BaseFilter {

    private Context context;

    // mv texture, -1 for bg frame buffer
    private int mvTextureId;
    /**
     * Set by updateLayer. When its texture is loaded, that texture also replaces the frame texture
     * as overlay input.
     */
    private BackgroundInfo backgroundInfo;

    private GPUImageFilter mainFilter;

    // 取代主 filter
    private ClipRenderer mvEffect;

    private DashedRectFilter extraFilter;

    private int viewWidth;
    private int viewHeight;

    /**
     * Last content matrix applied to the overlay. Incoming matrices are compared with it so that
     * an unchanged layer skips recomputing its MVP.
     */
    private float[] contentMatrix = new float[16];
    // texture mapping
    private float[] textureMatrix = new float[16];

    private AlphaCompositeFilter overlayFilter;
    private ColorGradientFilter mvFilter;
    private boolean useAlphaMask;
    private CheckerboardFilter alphaFilter;
    private VideoClip clip;
    private Vec2ParamFilter blendFilter;

    private boolean extraPass;
    private boolean blendEnabled;
    private int outputFramebuffer;
    /**
     * Read only by updateMvEffect, so a change takes effect on the next setClip.
     */
    private boolean stretch = true;

    private boolean pendingUpdate = false;

    public void setStretch(boolean fit) {
        this.stretch = fit;
    }

    public void setExtraPass(boolean extra) {
        extraPass = extra;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public void setOutputFramebuffer(int framebuffer) {
        outputFramebuffer = framebuffer;
    }

    public MvRenderer(Context context) {
        this.context = context;
    }

    /**
     * Call this before setClip, since updateMvEffect hands this size to the clip renderer.
     */
    public void setViewSize(int width, int height) {
        viewHeight = height;
        viewWidth = width;
    }

    public void setClip(VideoClip clip) {
        this.clip = clip;
        updateMvEffect();
    }

    private boolean hasBgTexture() {
        // A background texture is drawn only when the layer id is -1, a BackgroundInfo is set and
        // its texture is loaded.
        return mvTextureId == -1 && backgroundInfo != null && backgroundInfo.getTextureId() != -1;
    }

    private boolean isSingleLayerInfo(int[] info) {
        // True only for exactly two entries whose first is 0, e.g. {0, c}; that case draws the
        // checkerboard.
        return info != null && info.length == 2 && info[0] == 0;
    }

    private void updateMvEffect() {
        // The clip renderer is built once at the current output size. The view size, enabled flag
        // and clip are reapplied on every call.
        if (mvEffect == null) {
            mvEffect = new ClipRenderer(context);
            mvEffect.init();
            mvEffect.onOutputSizeChanged(width, height);
        }
        mvEffect.setOutputSize(viewWidth, viewHeight);
        mvEffect.setEnabled(stretch);
        mvEffect.setClip(clip);
    }

    private void initOverlayFilter() {
        // An existing overlay is only resized. A new one is built only for a layer id other than
        // -1, with model × view × content as its MVP.
        if (overlayFilter != null) {
            overlayFilter.onOutputSizeChanged(width, height);
            return;
        }

        if (mvTextureId == -1) {
            return;
        }

        overlayFilter = new AlphaCompositeFilter(context);
        overlayFilter.setIntensity(1.0f);
        overlayFilter.setMode(mvTextureId);
        overlayFilter.init();
        overlayFilter.onOutputSizeChanged(width, height);
        overlayFilter.setSupportAlpha(false);

        float[] mc = new float[16];
        float[] mvp = new float[16];
        Matrix.multiplyMM(mc, 0, modelMatrix, 0, viewMatrix, 0);
        Matrix.multiplyMM(mvp, 0, mc, 0, contentMatrix, 0);
        overlayFilter.setMvpMatrix(mvp);

        // Uses the smaller view side and the larger overlay side. The offscreen buffer is attached
        // only when the id and this sample size are both nonzero (GL_NO_ERROR is 0).
        int sampleSize = ImageUtils.calculateSampleSize(Math.min(viewWidth, viewHeight), Math.max(overlayFilter.getWidth(), overlayFilter.getHeight()));
        if (mvTextureId != -1 && mvTextureId != GLES20.GL_NO_ERROR && sampleSize != GLES20.GL_NO_ERROR) {
            OffscreenBuffer buffer = new OffscreenBuffer(context, viewWidth, viewHeight);
            buffer.setScale(sampleSize);
            overlayFilter.setOffscreenBuffer(buffer);
        }
    }

    private void applyMvLayer(int[] info) {
        if (mvFilter == null) {
            mvFilter = new ColorGradientFilter(context);
            mvFilter.onInit();
        }
        mvFilter.onOutputSizeChanged(width, height);
        mvFilter.setColors(info);
        useAlphaMask = false;

        // The alpha mask is turned on only for single-layer info. Its ratio comes from the output
        // size, e.g. 1080x1920 gives 0.5625.
        if (isSingleLayerInfo(info)) {
            useAlphaMask = true;
            if (alphaFilter == null) {
                alphaFilter = new CheckerboardFilter(context);
                alphaFilter.onInit();
            }
            alphaFilter.onOutputSizeChanged(width, height);
            alphaFilter.setRatio(width / (float) height);
        }
    }

    /**
     * Passes the background's scale pair to the blend filter as a vec2, creating the filter on
     * first use.
     */
    private void applyBlendMatrix(float[] ratio) {
        if (blendFilter == null) {
            blendFilter = new Vec2ParamFilter(context);
            blendFilter.init();
        }
        blendFilter.onOutputSizeChanged(width, height);
        blendFilter.setVec2(ratio);
    }

    public void updateLayer(final VideoClip clip, final float[] matrix, final BackgroundInfo info) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                backgroundInfo = info;

                // Branches are tried in order: a background with a size pair, then gradient index
                // -1, then an unchanged overlay layer, and finally a rebuilt overlay.
                int index = clip.getLayerIndex();

                // update bg frame buffer
                if (backgroundInfo != null && backgroundInfo.hasSize()) {
                    // The mv filter is destroyed here, so a later gradient call recreates it. The
                    // background itself is drawn only if index is -1.
                    mvTextureId = index;
                    useAlphaMask = false;
                    if (mvFilter != null) {
                        mvFilter.destroy();
                    }
                    mvFilter = null;

                    applyBlendMatrix(backgroundInfo.getSize());
                    return;
                }

                if (index == -1) {
                    mvTextureId = index;
                    applyMvLayer(clip.getGradientColors());
                    return;
                }

                // The same layer with an existing overlay only recomputes the MVP, and only when
                // the matrix differs.
                if (mvTextureId == index && overlayFilter != null) {

                    if (Arrays.equals(contentMatrix, matrix)) {
                        return;
                    }

                    System.arraycopy(matrix, 0, contentMatrix, 0, 16);

                    float[] mc = new float[16];
                    float[] mvp = new float[16];
                    Matrix.multiplyMM(mc, 0, modelMatrix, 0, viewMatrix, 0);
                    Matrix.multiplyMM(mvp, 0, mc, 0, contentMatrix, 0);
                    overlayFilter.setMvpMatrix(mvp);
                    return;
                }

                // A new layer id destroys the old overlay, so initOverlayFilter rebuilds it with
                // the new id as its mode.
                mvTextureId = index;
                useAlphaMask = false;
                System.arraycopy(matrix, 0, contentMatrix, 0, 16);

                if (overlayFilter != null) {
                    overlayFilter.destroy();
                    overlayFilter = null;
                }

                initOverlayFilter();
            }
        });
    }

    /**
     * The matrix is copied and the clip drawn when the queued task runs, not when this is called.
     */
    public void updateTextureMatrix(final float[] matrix, final long timestamp) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                System.arraycopy(matrix, 0, textureMatrix, 0, 16);
                drawMainFilter(timestamp);
            }
        });
    }

    /**
     * mvpMatrix becomes model × view × texture and is shared with the extra filter. mvEffect must
     * already exist.
     */
    private void drawMainFilter(long timestamp) {
        if (mainFilter == null) {
            mainFilter = new GPUImageFilter(context);
            mainFilter.onOutputSizeChanged(width, height);
            mainFilter.init();
        } else {
            mainFilter.onOutputSizeChanged(width, height);
        }

        float[] mc = new float[16];
        Matrix.multiplyMM(mc, 0, modelMatrix, 0, viewMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mc, 0, textureMatrix, 0);

        mainFilter.setMvpMatrix(mvpMatrix);
        if (extraFilter != null) {
            extraFilter.setMvpMatrix(mvpMatrix);
        }

        mvEffect.drawWithTime(mvpMatrix, timestamp);
    }

    @Override
    public void onDraw(final int textureId) {
        if (textureId == -1) {
            Log.e("GPUVideoMVRender", "texture is invalid");
            return;
        }

        useProgram();
        GLES20.glViewport(0, 0, width, height);

        // Layer order matters: background fill, background texture, overlay, then the frame, each
        // painted over the previous one. The checkerboard takes priority over the gradient.
        if (useAlphaMask) {
            alphaFilter.onDraw(-1, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        } else if (isMvOnly()) {
            mvFilter.onDraw(-1, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        }

        if (hasBgTexture()) {
            blendFilter.onDraw(backgroundInfo.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.flippedTextureBuffer);
        }

        if (hasOverlay()) {
            overlayFilter.setOutputFrameBuffer(outputFramebuffer);
            overlayFilter.onDraw(
                    resolveTextureId(textureId),
                    GlBuffers.vertexBuffer,
                    GlBuffers.textureBuffer
            );
        }

        // The finally block restores the blend state even if a draw throws.
        try {
            if (blendEnabled) {
                GlBlendStateUtils.saveBlendState();
                // ONE with ONE_MINUS_SRC_ALPHA composites premultiplied-alpha sources over the
                // destination.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }

            // When the clip renderer reports that it did not draw, mainFilter renders the frame.
            // mainFilter exists only after drawMainFilter has run once.
            if (!mvEffect.draw(textureId, outputFramebuffer)) {

                mainFilter.setOutputFrameBuffer(outputFramebuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
                mainFilter.onDraw(
                        textureId,
                        GlBuffers.vertexBuffer,
                        GlBuffers.textureBuffer
                );
            }

            if (extraPass) {
                initExtraFilter();
                extraFilter.setOutputFrameBuffer(outputFramebuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
                extraFilter.onDraw(
                        textureId,
                        GlBuffers.vertexBuffer,
                        GlBuffers.textureBuffer
                );
            }
        } finally {
            if (blendEnabled) {
                GlBlendStateUtils.restoreBlendState();
            }
        }
    }

    private int resolveTextureId(int textureId) {
        // Substitutes the loaded background texture for the frame texture as the overlay input.
        return backgroundInfo != null && backgroundInfo.getTextureId() != -1 ? backgroundInfo.getTextureId() : textureId;
    }

    private void initExtraFilter() {
        if (extraFilter == null) {
            extraFilter = new DashedRectFilter(context);
            extraFilter.init();
            extraFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {

        // An unchanged size returns early. mvFilter, alphaFilter and blendFilter are not resized
        // here but in the methods that configure them.
        if (width == this.width && height == this.height) {
            return;
        }

        super.onOutputSizeChanged(width, height);
        if (mainFilter != null) {
            mainFilter.onOutputSizeChanged(this.width, this.height);
        }

        if (overlayFilter != null) {
            overlayFilter.onOutputSizeChanged(width, height);
        }

        if (mvEffect != null) {
            mvEffect.onOutputSizeChanged(this.width, this.height);
        }

        if (extraFilter != null) {
            extraFilter.onOutputSizeChanged(this.width, this.height);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (GPUImageFilter filter : new GPUImageFilter[]{mainFilter, extraFilter, overlayFilter, mvFilter, alphaFilter, blendFilter}) {
            if (filter != null) {
                filter.destroy();
            }
        }
        if (mvEffect != null) {
            mvEffect.release();
        }
    }

    private boolean hasOverlay() {
        // Both -1 and -10 mean there is no overlay layer.
        return mvTextureId != -1 && mvTextureId != -10 && overlayFilter != null;
    }

    private boolean isMvOnly() {
        // The gradient fill applies only at index -1, and only once a mv filter has been created.
        return mvTextureId == -1 && (mvFilter != null);
    }

}
