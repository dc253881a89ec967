/*
 * Mirrors the input by drawing it through a plain GPUImageFilter whose MVP matrix scales the
 * flipped axes by -1. The inner filter is created by onInit or by the first size change. setFlip
 * calls it directly, so one of these must run first. onDraw binds the target framebuffer, sets the
 * viewport to the output size and draws the texture with the shared vertex and texture buffers.
 */
package render.effect;

import app.render.RenderPass;
import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlBuffers;
import app.util.MatrixUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Draws the input through a GPUImageFilter filter whose matrix mirrors X and/or Y.
 */
public class FlipFilter extends RenderPass {

    private GPUImageFilter gpuFilter;
    /**
     * Reused by every setFlip call to build the mirror matrix.
     */
    private float[] mvpMatrix = new float[16];


    public FlipFilter(Context context) {
        super(context);
    }
    private void initFilter() {
        if (gpuFilter != null) {
            return;
        }
        gpuFilter = new GPUImageFilter(context);
        gpuFilter.init();
    }
    private void drawToFramebuffer(int textureId, int framebuffer) {
        // bind the provided target framebuffer and render
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        gpuFilter.setOutputFrameBuffer(framebuffer);
        drawFrame(textureId, framebuffer);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // A repeated size returns early, so the inner filter is not resized. The first call with a
        // new size also creates the filter if needed.
        if (outputWidth == width && outputHeight == height) {
            return;
        }
        super.onOutputSizeChanged(width, height);
        initFilter();
        if (gpuFilter != null) {
            gpuFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public boolean onDraw(int textureId, int framebufferId) {
        drawToFramebuffer(textureId, framebufferId);
        return true;
    }

    @Override
    public void onInit() {
        // Guards against building a second inner filter when onInit is called again.
        if (initialized) {
            return;
        }
        super.onInit();
        initFilter();
        initialized = true;
    }


    @Override
    public void release() {
        super.release();
        if (gpuFilter != null) {
            gpuFilter.destroy();
        }
    }

    public void drawFrame(int textureId, int target)  {
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        gpuFilter.onDraw(textureId, GlBuffers.vertexBuffer,  GlBuffers.textureBuffer);
    }

    /**
     * Example: flipX true and flipY false give scale(-1, 1, 1), a left-right mirror; both false
     * give the identity. The size is pushed again after the matrix is set.
     */
    public void setFlip(boolean flipX, boolean flipY) {
        MatrixUtil.setIdentity(mvpMatrix);
        MatrixUtil.scale(mvpMatrix, flipX ? -1.0f : 1.0f, flipY ? -1.0f : 1.0f, 1.0f);
        gpuFilter.setMvpMatrix(mvpMatrix);
        gpuFilter.onOutputSizeChanged(outputWidth, outputHeight);
    }
}
