package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;

/**
 * Runs a filter over a texture into a frame buffer: a given one, blended over what it holds, or
 * one taken from the frame buffer pool of this GL thread.
 */
public class BlendFilter {
    private final Context context;

    public BlendFilter(Context context) {
        this.context = context;
    }

    /** Draws the texture through the filter into the frame buffer, cleared to the color first. */
    public void renderFilter(GPUImageFilter filter, int textureId, int frameBufferId, int clearColor,
                             FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        clear(clearColor);
        filter.setOutputFrameBuffer(frameBufferId);
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /** Like {@link #renderFilter}, into a new frame buffer of the filter's output size, which is returned. */
    public TextureFrameBuffer renderToTexture(GPUImageFilter filter, int textureId, int clearColor,
                                              FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        TextureFrameBuffer output = FrameBufferCache.getInstance(context)
                .get2(filter.getOutputWidth(), filter.getOutputHeight());
        GLES20.glViewport(0, 0, output.getWidth(), output.getHeight());
        renderFilter(filter, textureId, output.getFramebufferId(), clearColor, cubeBuffer, textureBuffer);
        return output;
    }

    /** Like {@link #renderToTexture}, from the texture of the input, which is recycled afterwards. */
    public TextureFrameBuffer drawFilter(GPUImageFilter filter, TextureFrameBuffer input, int clearColor,
                                         FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        TextureFrameBuffer output = renderToTexture(filter, input.getTextureId(), clearColor,
                cubeBuffer, textureBuffer);
        input.recycle();
        return output;
    }

    /** Blends the texture, drawn through the filter, over the target with the given factors. */
    public void renderTexture(int textureId, TextureFrameBuffer target, GPUImageFilter filter,
                              int srcFactor, int dstFactor) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
        GLES20.glViewport(0, 0, target.getWidth(), target.getHeight());
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(srcFactor, dstFactor);
        filter.setOutputFrameBuffer(target.getFramebufferId());
        filter.onDraw(textureId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Frees the unused frame buffers kept for reuse on this GL thread. */
    public void release() {
        FrameBufferCache.getInstance(context).clear();
    }

    private static void clear(int color) {
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
