package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;

/**
 * Draws a texture into a pooled frame buffer of the view size divided by the scale, so that later
 * passes work on the smaller copy.
 */
public class OffscreenBuffer {
    private final Context context;
    private final int width;
    private final int height;
    private final GPUImageFilter copyFilter;
    private int scale = 1;
    private boolean initialized;

    public OffscreenBuffer(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.copyFilter = new GPUImageFilter(context);
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Returns the reduced copy of the texture; the caller recycles it.
     */
    public TextureFrameBuffer render(int textureId) {
        if (!initialized) {
            copyFilter.init();
            initialized = true;
        }
        int targetWidth = Math.max(1, width / scale);
        int targetHeight = Math.max(1, height / scale);
        TextureFrameBuffer output = FrameBufferCache.getInstance(context).get2(targetWidth, targetHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFramebufferId());
        GLES20.glViewport(0, 0, targetWidth, targetHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        copyFilter.onOutputSizeChanged(targetWidth, targetHeight);
        copyFilter.setOutputFrameBuffer(output.getFramebufferId());
        copyFilter.onDraw(textureId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        return output;
    }

    public void release() {
        copyFilter.destroy();
        initialized = false;
    }
}
