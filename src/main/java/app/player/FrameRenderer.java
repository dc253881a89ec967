/*
 * Draws the current decoded frame to the GL surface in two passes. First the holder's texture is
 * drawn, with the SurfaceTexture transform and the clip's rotation, into a cached framebuffer no
 * larger than the clip's output size. Then a plain filter draws that framebuffer over the whole
 * viewport. init must run on the GL thread before drawFrame, and release frees both renderers.
 */
package app.player;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.compositor.ClipDataUtils;
import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;
import app.geometry.Size2;
import app.util.MatrixUtil;

import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.videoengine.VideoClip;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import render.effect.OesTextureConverter;

/**
 * 负责渲染VideoFrame帧
 */
class FrameRenderer {
    private final OesTextureConverter outputRenderer;
    private final Context context;
    private final GPUImageFilter filter;
    /**
     * Rebuilt for each frame from the clip's media rotation. It stays identity when the rotation
     * is zero or there is no clip data.
     */
    private final float[] rotationMatrix = new float[16];
    /**
     * Filled from the SurfaceTexture's transform on each frame. It keeps its last value when the
     * holder has no SurfaceTexture.
     */
    private final float[] textureMatrix = new float[16];

    FrameRenderer(Context context) {
        this.context = context;
        MatrixUtil.setIdentity(rotationMatrix);
        MatrixUtil.setIdentity(textureMatrix);
        filter = new GPUImageFilter(context);
        outputRenderer = new OesTextureConverter(context);
    }

    private TextureFrameBuffer prepareFrame(FrameInfo frame, int width, int height) {
        if (frame == null || frame.getFirstSurfaceHolder() == null)
            return null;
        SurfaceHolder surfaceHolder = frame.getFirstSurfaceHolder();
        VideoClip clipData = ClipDataUtils.getClipData(surfaceHolder);
        Size2 originSize = ClipDataUtils.getOutputSize(surfaceHolder);
        // The offscreen size never exceeds the clip's output size. For example, a 1080x1920 view
        // and a 720x1280 clip give a 720x1280 buffer, which the second pass then stretches over
        // the view.
        int textureWidth = Math.min(width, originSize.getWidth());
        int textureHeight = Math.min(height, originSize.getHeight());
        TextureFrameBuffer frameBuffer = FrameBufferCache.getInstance(context).get2(textureWidth, textureHeight);
        if (surfaceHolder.getSurfaceTexture() != null)
            surfaceHolder.getSurfaceTexture().getTransformMatrix(textureMatrix);
        Matrix.setIdentityM(rotationMatrix, 0);
        if (clipData != null && clipData.getMediaRotation() != 0) {
            // Rotates by the media rotation in degrees about the negative z axis.
            Matrix.rotateM(rotationMatrix, 0, clipData.getMediaRotation(), 0, 0, -1);
        }
        outputRenderer.onOutputSizeChanged(textureWidth, textureHeight);
        outputRenderer.setTransformMatrix(rotationMatrix);
        outputRenderer.setTextureMatrix(textureMatrix);
        // Fills the framebuffer fetched above. The caller must recycle the returned buffer once it
        // has been drawn.
        outputRenderer.draw(surfaceHolder.getTextureId(), frameBuffer.getFramebufferId());
        return frameBuffer;
    }

    void drawFrame(FrameInfo currentFrame, int width, int height) {
        TextureFrameBuffer frameBuffer = prepareFrame(currentFrame, width, height);
        if (frameBuffer == null)
            return;

        // The viewport is set to the full surface size, so the second pass covers the whole view
        // rather than the capped texture size.
        GLES20.glViewport(0, 0, width, height);
        filter.onDraw(frameBuffer.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        // A buffer is fetched from the cache on every prepareFrame, so it is handed back after
        // each draw.
        frameBuffer.recycle();
    }

    void setOutputSize(int width, int height) {
        // Called before every draw. prepareFrame then overrides the converter's size with the
        // capped texture size.
        filter.onOutputSizeChanged(width, height);
        outputRenderer.onOutputSizeChanged(width, height);
    }

    void init() {
        filter.init();
        outputRenderer.init();
        // Starts from identity. prepareFrame replaces the transform with the rotation matrix on
        // each frame.
        outputRenderer.setTransformMatrix(MatrixUtil.identityMatrix);
    }

    void release() {
        filter.destroy();
        outputRenderer.release();
    }
}
