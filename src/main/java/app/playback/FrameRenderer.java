/*
 * Draws the player's current frame onto the GL surface in two passes. prepareFrame renders the
 * frame's external texture into a framebuffer from LruTextureCache, applying the surface texture
 * transform and the clip's rotation. drawFrame then draws that buffer's texture across the full
 * viewport through a base GPUImageFilter and releases the buffer. initialize and destroy create
 * and free GL programs, so they need the GL context current, as in VideoPlayer's render and
 * release paths.
 */
package app.playback;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.filter.ExternalTextureRenderer;
import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.util.MatrixUtils;

import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.videoengine.VideoClip2;

import geometry.IntSize;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import render.SurfaceHolderUtils;

class FrameRenderer {
    /**
     * Used as the MVP matrix; it is reset to identity and rebuilt for every frame.
     */
    private final float[] modelMatrix = new float[16];
    /**
     * Receives the SurfaceTexture transform; if the holder has no surface texture, it keeps the
     * previous frame's value.
     */
    private final float[] textureMatrix = new float[16];
    private final Context context;
    private final GPUImageFilter filter;
    private final ExternalTextureRenderer renderer;

    FrameRenderer(Context context) {
        this.context = context;
        MatrixUtils.setIdentity(this.modelMatrix);
        MatrixUtils.setIdentity(this.textureMatrix);
        this.filter = new GPUImageFilter(context);
        this.renderer = new ExternalTextureRenderer(context);
    }

    // 准备渲染
    private FrameBuffer prepareFrame(FrameInfo frameInfo, int width, int height) {
        if (frameInfo == null) {
            return null;
        }
        SurfaceHolder surfaceHolder = frameInfo.getFirstSurfaceHolder();
        if (surfaceHolder == null) {
            return null;
        }

        VideoClip2 clip = SurfaceHolderUtils.getVideoClip(surfaceHolder);
        IntSize mediaSize = SurfaceHolderUtils.getClipSize(surfaceHolder);
        // The output is capped at the clip's size. For example, a 1080x1920 viewport and a
        // 720x1280 clip give a 720x1280 buffer, so the first pass never upsamples.
        int outputWidth = Math.min(width, mediaSize.getWidth());
        int outputHeight = Math.min(height, mediaSize.getHeight());
        // 从LruTextureCache缓存中取一个帧缓存
        FrameBuffer frameBuffer = LruTextureCache.getInstance(context).get2(outputWidth, outputHeight);

        // 获取矩阵
        if (surfaceHolder.getSurfaceTexture() != null) {
            surfaceHolder.getSurfaceTexture().getTransformMatrix(textureMatrix);
        }
        // 旋转矩阵
        Matrix.setIdentityM(modelMatrix, 0);
        if (clip != null && clip.getMediaRotation() != 0) {
            // Rotates about the negative Z axis by the clip's rotation in degrees; a zero rotation
            // leaves the identity.
            Matrix.rotateM(modelMatrix, 0, clip.getMediaRotation(), 0.0f, 0.0f, -1.0f);
        }
        // Overrides the size set by resize with the capped size, so each frame's viewport matches
        // its buffer.
        renderer.onOutputSizeChanged(outputWidth, outputHeight);
        renderer.setMvpMatrix(modelMatrix);
        renderer.setTextureMatrix(textureMatrix);
        // 渲染到帧缓存，由调用方释放
        renderer.draw(surfaceHolder.getTextureId(), frameBuffer.getFramebufferId());

        return frameBuffer;
    }

    void drawFrame(FrameInfo frameInfo, int width, int height) {
        // A null result means there is no frame or no surface holder yet; nothing is drawn beyond
        // the caller's clear.
        FrameBuffer frameBuffer = prepareFrame(frameInfo, width, height);
        if (frameBuffer == null) {
            return;
        }

        // The second pass covers the whole viewport, so a buffer capped smaller than the viewport
        // is stretched by the quad.
        GLES20.glViewport(0, 0, width, height);
        filter.onDraw(frameBuffer.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        // Releases the buffer obtained in prepareFrame; every non-null prepareFrame result needs
        // exactly one release.
        frameBuffer.release();
    }

    void resize(int width, int height) {
        filter.onOutputSizeChanged(width, height);
        renderer.onOutputSizeChanged(width, height);
    }

    void initialize() {
        filter.init();
        renderer.init();
        // The identity MVP applies until the first prepareFrame installs the rotation matrix.
        renderer.setMvpMatrix(MatrixUtils.identityMatrix);
    }

    void destroy() {
        filter.destroy();
        renderer.release();
    }
}
