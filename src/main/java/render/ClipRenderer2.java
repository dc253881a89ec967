/*
 * Renders one clip frame in two passes. drawClip runs the clip's FilterChain (crop, scaling, color
 * effect, optional overlay) into a pooled framebuffer. applyEffects then draws that texture
 * through a lazily created VideoEffectRenderer into a view-sized framebuffer, fitted by an aspect
 * matrix computed against the background. setSize must be called before render, because both
 * passes read viewWidth and viewHeight. The chain is built on the first render and updated on
 * later ones; releaseChain drops it so that the next render builds it again.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.TextureCache;
import app.util.MatrixUtils;
import app.render.BackgroundInfo;
import app.render.BgTextureCreator;
import effect.VideoEffectRenderer;
import app.crop2.EffectProperty;
import strings.StringDecoder;

import com.jalralin.instashot.videoengine.VideoClip2;

public class ClipRenderer2 {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Set by drawClip before applyEffects reads it, so both passes of one render see the same
     * clip.
     */
    private volatile VideoClip2 clip;
    private int viewWidth;
    private int viewHeight;
    private FilterChain filterChain;
    private VideoEffectRenderer effectRenderer;
    private Context context;
    private TextureCache frameBufferPool;

    private boolean mirror;
    private boolean flip;
    private boolean drawOverlay;

    /**
     * Maintain an aspect ratio to fit a frame
     */
    private float[] mvpMatrix = new float[16];

    /**
     * Supplies the background for each frame and its aspect ratio.
     */
    private BgTextureCreator frameProvider;

    public ClipRenderer2(Context context, BgTextureCreator frameProvider) {
        this.context = context;
        this.frameProvider = frameProvider;
    }

    private FrameBuffer applyEffects(FrameBuffer frameBuffer, long timestamp) {
        if (effectRenderer == null) {
            effectRenderer = new VideoEffectRenderer(context);
            effectRenderer.setInitOption(false);
            effectRenderer.init();
        }
        // Reapplied on every call, because the view size and the chain's output size can change
        // between frames.
        effectRenderer.onOutputSizeChanged(viewWidth, viewHeight);
        effectRenderer.setInputSize(filterChain.getOutputWidth(), filterChain.getOutputHeight());
        effectRenderer.setFlip(flip);
        effectRenderer.setMirror(mirror);

        BackgroundInfo renderTarget = frameProvider.prepareBackground(clip, viewWidth, viewHeight);
        // The fit is computed against the background's aspect ratio, or against the chain output's
        // ratio when there is no background texture.
        setAspectMatrix(viewWidth, viewHeight, getAspectRatio(renderTarget));
        effectRenderer.setClipParams(clip, mvpMatrix, renderTarget);

        effectRenderer.updateClip(clip);
        effectRenderer.setTransform(clip.getTransformMatrix(), timestamp);

        effectRenderer.setDrawOverlay(drawOverlay);
        effectRenderer.setMirror(mirror);

        try {
            FrameBuffer outputBuffer = frameBufferPool.get2(viewWidth, viewHeight);
            effectRenderer.setOutputFrameBuffer(outputBuffer.getFramebufferId());

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputBuffer.getFramebufferId());
            // A texture id of -1 skips the draw, and the output buffer is still returned undrawn.
            if (frameBuffer.getTextureId() != -1) {
                effectRenderer.draw(frameBuffer.getTextureId());
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The first-pass buffer goes back to the pool only after it has been drawn into the
            // output.
            frameBuffer.release();
            return outputBuffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private FrameBuffer drawClip(ClipRenderParams params, EffectProperty selection, long timeUs) {
        SizeUtils.updateTargetSize(params.getClip(), viewWidth, viewHeight);

        // A null selection falls back to EffectProperty.DEFAULT, so updateTextOverlay always gets
        // a value.
        if (selection == null) {
            selection = EffectProperty.DEFAULT;
        }
        this.clip = params.getClip();
        prepareFilterChain(params);

        float[] mvp = new float[16];

        MatrixUtils.copyMatrix(clip.getDisplayMatrix(), mvp);
        // Rotates about the -z axis by the media rotation in degrees; a zero rotation leaves the
        // display matrix as it is.
        if (clip.getMediaRotation() != 0) {
            Matrix.rotateM(mvp, 0, clip.getMediaRotation(), 0, 0, -1);
        }

        try {
            // Time and overlay state are pushed before the chain renders, so the overlay draws
            // this frame's state.
            filterChain.setTime(timeUs);
            filterChain.updateStickerOverlay(clip.getMaskParams());
            filterChain.updateTextOverlay(selection);
            filterChain.applyClip(clip.getTrackState());
            return filterChain.render(params.getSurfaceHeight(), mvp, params.getTransformMatrix2());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private float getAspectRatio(BackgroundInfo bitmapHolder) {
        if (bitmapHolder == null || bitmapHolder.getTextureId() == -1) {
            return (float) filterChain.getOutputWidth() / filterChain.getOutputHeight();
        } else {
            return frameProvider.getAspectRatio();
        }
    }

    private void prepareFilterChain(ClipRenderParams params) {
        int rotation = clip.getMediaType() + clip.getMediaRotation();
        // An existing chain is updated in place, and the chain rebuilds its stages only if the
        // crop size changed. The first call builds the chain with init, which also takes the mask
        // parameters.
        if (filterChain != null) {
            filterChain.update(params.getWidth(),
                    params.getHeight(), rotation, clip.getFilterParams());
        } else {
            filterChain = new FilterChain(context);
            filterChain.init(params.getWidth(),
                    params.getHeight(), rotation, clip.getFilterParams(),
                    clip.getMaskParams(), true);
        }
    }

    /**
     * Scales one axis so that content of the given aspect fits the surface. For example, a
     * 1080x1920 surface (ratio 0.5625) with aspect 1.0 gives ratio 0.5625, so x is scaled by about
     * 1.78. A 1920x1080 surface with aspect 1.0 gives ratio 1.78, so y is scaled by 1.78.
     */
    private void setAspectMatrix(float surfaceWidth, float surfaceHeight, float aspectRatio) {
        MatrixUtils.setIdentity(mvpMatrix);
        float targetRatio = surfaceWidth / surfaceHeight;
        float ratio = targetRatio / aspectRatio;

        if (ratio <= 1) {
            MatrixUtils.scale(mvpMatrix, 1f / ratio, 1f, 1);
        } else {
            MatrixUtils.scale(mvpMatrix, 1f, ratio, 1f);
        }
    }

    public FrameBuffer render(ClipRenderParams params, EffectProperty textConfig, long targetTimeUs) {
        FrameBuffer frameBuffer = drawClip(params, textConfig, targetTimeUs);
        // A failed first pass ends the render with null before the effect renderer is touched.
        if (frameBuffer == null) {
            return null;
        }
        // The pool must be assigned before applyEffects, which takes the output buffer from it.
        frameBufferPool = LruTextureCache.getInstance(context);
        return applyEffects(frameBuffer, targetTimeUs);
    }

    public void setSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void releaseChain() {
        if (filterChain != null) {
            filterChain.release();
            filterChain = null;
        }
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setDrawOverlay(boolean drawOverlay) {
        this.drawOverlay = drawOverlay;
    }
}
