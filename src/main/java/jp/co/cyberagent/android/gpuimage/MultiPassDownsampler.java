/*
 * Shrinks a texture by halving it once per pass. Each pass draws with a plain GPUImageFilter into
 * a frame buffer from LruTextureCache, and that buffer's texture feeds the next pass. setPassCount
 * must run before renderDownsample, which returns null until then or when the pass count is zero
 * or less. The caller owns the returned buffer, and each intermediate buffer is released once the
 * following pass has read it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.RenderState;
import app.image.TextureCache;

public class MultiPassDownsampler {
    private boolean initialized;
    private Context context;

    private GPUImageFilter filter;
    private int outputHeight;
    private int outputWidth;
    private int passCount = 0;
    private RenderState textureCache;

    public MultiPassDownsampler(Context context, int outputWidth, int outputHeight) {
        super();

        this.context = context;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.filter = new GPUImageFilter(context);
        this.textureCache = new RenderState();
    }

    public FrameBuffer renderDownsample(int inputTexId) {

        if (!initialized || passCount <= 0)
            return null;

        final TextureCache textureCache = LruTextureCache.getInstance(context);

        FrameBuffer frameBuffer = null;
        FrameBuffer previousFrameBuffer = null;
        int tempTextureId = inputTexId;

        // each pass renders at half the size of the previous one
        for (int tempPass = 0; tempPass < passCount; tempPass++) {
            // Sizes shift right by pass + 1, so a 1024x768 output with three passes gives 512x384,
            // 256x192 and 128x96. The shift truncates, so a width of 100 reaches 0 on the seventh
            // pass.
            int newTextureWidth = outputWidth >> (tempPass + 1);
            int newTextureHeight = outputHeight >> (tempPass + 1);

            frameBuffer = textureCache.get2(newTextureWidth, newTextureHeight);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebufferId());
            GLES20.glViewport(0, 0, newTextureWidth, newTextureHeight);
            GLES20.glClearColor(0, 0, 0, 0);

            // draw onto new frame buffer now
            filter.onDraw(tempTextureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

            // update input texture id
            tempTextureId = frameBuffer.getTextureId();

            // recycle previous temp buffer
            if (previousFrameBuffer != null) {
                // The previous buffer is released only after this pass has drawn from its texture.
                previousFrameBuffer.release();
            }

            previousFrameBuffer = frameBuffer;
        }

        // Rebinds the default frame buffer so that later draws do not keep writing into the
        // returned buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        return frameBuffer;
    }

    public void release() {
        filter.destroy();
    }

    public void setPassCount(int pass) {
        passCount = pass;
        // Initializes the filter on every call, so a GL context must be current on this thread.
        filter.init();
        initialized = true;
    }

}
