/*
 * Copies a texture into a given framebuffer through a plain GPUImageFilter, with optional
 * horizontal and vertical mirroring through setFlip. The filter is created by init or by the first
 * size change, and setFlip needs it to exist already. ItemRenderChain uses this as its output
 * pass.
 */
package app.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.image.QuadBuffers;
import app.util.MatrixUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 画到FBO的Renderer
 */
public class FrameOutputRenderer extends Texture2dRenderer {

    // 输出接FBO的滤镜
    private GPUImageFilter outputFilter;

    /**
     * A scale matrix rebuilt by each setFlip call.
     */
    private float[] flipMatrix = new float[16];

    public FrameOutputRenderer(Context context) {
        super(context);
    }

    private void initFilter() {
        if ( outputFilter != null)
            return;
        outputFilter = new GPUImageFilter(context);
        outputFilter.init();
    }

    private void drawToFramebuffer(int textureId, int framebufferId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        outputFilter.setOutputFrameBuffer(framebufferId);
        drawFilter(textureId, framebufferId);
    }

    @Override
    public boolean draw(int textureId, int framebufferId) {
        drawToFramebuffer(textureId, framebufferId);
        return true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // When the size is unchanged, both the base size update and the filter resize are skipped.
        if (this.width == width && this.height == height)
            return;
        super.onOutputSizeChanged(width, height);
        initFilter();
        if (outputFilter != null) {
            outputFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void init() {
        if (initialized)
            return;
        super.init();
        initFilter();
        initialized = true;
    }

    @Override
    public void release() {
        super.release();
        if (outputFilter != null) {
            outputFilter.destroy();
        }
    }

    /**
     * The viewport always covers the whole stored output size.
     */
    public void drawFilter(int textureId, int framebufferId) {
        GLES20.glViewport(0, 0, width, height);
        outputFilter.onDraw(textureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    /**
     * For example, horizontal=true and vertical=false gives the scale (-1, 1, 1), which mirrors x
     * around the centre of the quad. The filter is resized again after the new matrix is set.
     */
    public void setFlip(boolean horizontal, boolean vertical) {
        MatrixUtils.setIdentity(flipMatrix);
        MatrixUtils.scale(flipMatrix, horizontal ? -1 : 1, vertical ? -1 : 1, 1);
        outputFilter.setMvpMatrix(flipMatrix);
        outputFilter.onOutputSizeChanged(width, height);
    }

}
