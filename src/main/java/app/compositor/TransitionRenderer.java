/*
 * Renders one clip frame in two passes. renderFrame draws the clip through a FilterChain with its
 * crop, rotation, mask, effect and animation into a framebuffer. applyFilter then draws that
 * result through an MvRenderer at the view size together with a background from BgTextureCreator,
 * and recycles the first framebuffer. clipData is set by renderFrame and read by applyFilter, so
 * render must call them in that order; setSize must have given the view size beforehand.
 */
package app.compositor;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.crop2.EffectProperty;
import app.gl.FrameBufferCache;
import app.gl.FrameBufferPool;
import app.gl.TextureFrameBuffer;
import app.render.BackgroundInfo;
import app.render.BgTextureCreator;
import app.render.MvRenderer;
import app.image.TextureHolder;
import app.util.MatrixUtil;

import com.jalralin.instashot.videoengine.VideoClip;

public class TransitionRenderer {
    private BgTextureCreator effectFactory;
    private FilterChain filterRenderer;
    private MvRenderer transitionFilter;
    private FrameBufferPool frameBufferPool;
    private Context context;
    /**
     * Clip of the current render call, shared between renderFrame and applyFilter.
     */
    private volatile VideoClip clipData;
    /**
     * Background scale matrix, recomputed by updateMatrix on every applyFilter call.
     */
    private float[] transformMatrix = new float[16];
    private int viewWidth;
    private int viewHeight;
    private boolean reversed;
    private boolean flipped;
    private boolean mirrored;

    public TransitionRenderer(Context context, BgTextureCreator effectFactory) {
        this.context = context;
        this.effectFactory = effectFactory;
    }

    private TextureFrameBuffer applyFilter(TextureFrameBuffer frameBuffer, long timeUs) {
        if (transitionFilter == null) {
            // Created once with alpha support off and reused for every later frame.
            transitionFilter = new MvRenderer(context);
            transitionFilter.setSupportAlpha(false);
            transitionFilter.onInit();
        }

        transitionFilter.onOutputSizeChanged(viewWidth, viewHeight);
        transitionFilter.setViewSize(filterRenderer.getOutputWidth(), filterRenderer.getOutputHeight());
        transitionFilter.setStretch(mirrored);
        transitionFilter.setExtraPass(reversed);
        // The background is built for the current clip at view size; its texture decides which
        // aspect ratio getScaleRatio uses.
        BackgroundInfo clipResource = effectFactory.prepareBackground(clipData, viewWidth, viewHeight);
        float scaleRatio = getScaleRatio(clipResource);
        updateMatrix(viewWidth, viewHeight, scaleRatio);
        transitionFilter.updateLayer(clipData, transformMatrix, clipResource);
        transitionFilter.setClip(clipData);
        transitionFilter.updateTextureMatrix(clipData.getModelMatrix(), timeUs);
        transitionFilter.setBlendEnabled(flipped);
        transitionFilter.setExtraPass(reversed);
        try {
            TextureFrameBuffer outputFb = frameBufferPool.get2(viewWidth, viewHeight);
            transitionFilter.setOutputFramebuffer(outputFb.getFramebufferId());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFb.getFramebufferId());
            // With no input texture the output framebuffer is still bound but nothing is drawn
            // into it.
            if (frameBuffer.getTextureId() != -1) {
                transitionFilter.onDraw(frameBuffer.getTextureId());
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The first-pass framebuffer is returned to its pool once drawn, so callers own only
            // the returned output.
            frameBuffer.recycle();
            return outputFb;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private TextureFrameBuffer renderFrame(ClipRequest request, EffectProperty clipEffect, long timeUs) {
        // Output size limits are updated for this clip before the FilterChain is set up.
        OutputSizeHelper.updateMaxSize(request.getClip(), viewWidth, viewHeight);
        if (clipEffect == null)
            clipEffect = EffectProperty.DEFAULT;

        clipData = request.getClip();
        updateRenderer(request);

        float[] viewMatrix = new float[16];
        MatrixUtil.copyMatrix(clipData.getViewMatrix(), viewMatrix);
        int rotation = clipData.getMediaRotation();
        // The media rotation, in degrees, is applied about the negative z axis of the local view
        // matrix.
        if (rotation != 0)
            Matrix.rotateM(viewMatrix, 0, rotation, 0, 0, -1);

        try {
            filterRenderer.setTime(timeUs);
            filterRenderer.setStickerInfo(clipData.getMaskInfo());
            filterRenderer.setEffectInfo(clipEffect);
            filterRenderer.setClip(clipData.getAnimationInfo());
            TextureFrameBuffer resultFb = filterRenderer.render(request.getSurfaceWidth(),
                    viewMatrix, request.getTransformMatrix2());
            return resultFb;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private float getScaleRatio(TextureHolder clipResource) {
        // With no background texture the FilterChain's output aspect is used: 1920x1080 gives
        // about 1.778.
        if (clipResource == null || clipResource.getTextureId() == -1) {
            return (float) filterRenderer.getOutputWidth() / (float) filterRenderer.getOutputHeight();
        }
        return effectFactory.getAspectRatio();
    }

    private void updateRenderer(ClipRequest request) {
        // The blend mode value is added to the media rotation, and their sum is what the
        // FilterChain gets as rotation.
        int mergedRotation = clipData.getBlendMode() + clipData.getMediaRotation();
        if (filterRenderer != null) {
            // The FilterChain is created on the first frame with the clip's mask info and later
            // only updated with size, rotation and crop.
            filterRenderer.updateWithCrop(request.getWidth(), request.getHeight(), mergedRotation,
                    clipData.getCropInfo());
        } else {
            filterRenderer = new FilterChain(context);
            filterRenderer.init(request.getWidth(), request.getHeight(), mergedRotation,
                    clipData.getCropInfo(), clipData.getMaskInfo(), true);
        }
    }

    // Scales the matrix so that the view's aspect ratio matches the effect's
    private void updateMatrix(float testVideoWidth, float testVideoHeight, float effectAspectRatio) {
        MatrixUtil.setIdentity(transformMatrix);
        // View 1080x1920 with aspect 1.0 gives ratio 0.5625, so x is scaled by about 1.778; view
        // 1920x1080 gives 1.778, so y is scaled by 1.778 instead.
        float ratio = testVideoWidth / testVideoHeight / effectAspectRatio;
        if (ratio <= 1.0f) {
            MatrixUtil.scale(transformMatrix, 1.0f / ratio, 1.0f, 1.0f);
        } else {
            MatrixUtil.scale(transformMatrix, 1.0f, ratio, 1.0f);
        }
    }

    public TextureFrameBuffer render(ClipRequest request, EffectProperty effectProperty, long timeUs) {
        TextureFrameBuffer frameBuffer = renderFrame(request, effectProperty, timeUs);
        if (frameBuffer == null) {
            return null;
        }
        // The pool is fetched on every call, before applyFilter takes an output framebuffer from
        // it.
        frameBufferPool = FrameBufferCache.getInstance(context);
        return applyFilter(frameBuffer, timeUs);
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void release() {
        if (filterRenderer != null) {
            filterRenderer.release();
            filterRenderer = null;
        }
        if (transitionFilter != null) {
            transitionFilter.onDestroy();
            transitionFilter = null;
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
