package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;

/**
 * Runs a filter over a texture into a frame buffer: a given one, or one taken from the frame
 * buffer cache of this GL thread, which the caller releases.
 */
public class FilterFrameRenderer {
    private final Context context;

    public FilterFrameRenderer(Context context) {
        this.context = context;
    }

    /** Draws the texture through the filter into the frame buffer, cleared to the color first. */
    public void renderFilter(GPUImageFilter filter, int textureId, int frameBufferId, int clearColor,
                             FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f,
                Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.setOutputFrameBuffer(frameBufferId);
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /** Like {@link #renderFilter}, into a new frame buffer of the filter's output size, which is returned. */
    public FrameBuffer renderToTexture(GPUImageFilter filter, int textureId, int clearColor,
                                       FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        FrameBuffer target = LruTextureCache.getInstance(context)
                .get2(filter.getOutputWidth(), filter.getOutputHeight());
        GLES20.glViewport(0, 0, target.getWidth(), target.getHeight());
        renderFilter(filter, textureId, target.getFramebufferId(), clearColor, cubeBuffer, textureBuffer);
        return target;
    }

    /** Draws into a new, transparent frame buffer of the filter's output size. */
    public FrameBuffer drawToNewFrameBuffer(GPUImageFilter filter, int textureId, FloatBuffer cubeBuffer,
                                            FloatBuffer textureBuffer) {
        return renderToTexture(filter, textureId, Color.TRANSPARENT, cubeBuffer, textureBuffer);
    }

    /** Like {@link #drawToNewFrameBuffer}, from the texture of the input, which is released afterwards. */
    public FrameBuffer drawAndRecycle(GPUImageFilter filter, FrameBuffer input,
                                      FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        FrameBuffer output = drawToNewFrameBuffer(filter, input.getTextureId(), cubeBuffer, textureBuffer);
        input.release();
        return output;
    }

    /** Blends the texture, drawn through the filter, over the target with the given factors. */
    public void drawBlend(int textureId, FrameBuffer target, GPUImageFilter filter, int srcFactor, int dstFactor) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
        GLES20.glViewport(0, 0, target.getWidth(), target.getHeight());
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(srcFactor, dstFactor);
        filter.setOutputFrameBuffer(target.getFramebufferId());
        filter.onDraw(textureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Frees the unused frame buffers kept for reuse on this GL thread. */
    public void release() {
        LruTextureCache.getInstance(context).clear();
    }
}
