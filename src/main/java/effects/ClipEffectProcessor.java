/*
 * Wraps the input frame's texture as an InputFrameBuffer and runs the effect processor over it.
 * When the processor hands back a different frame, a plain GPUImageFilter copies that frame into a
 * same-sized FrameBuffer from the LRU texture cache, so callers always get a FrameBuffer back. The
 * copy filter is built on the first copy and kept until release. All GL work needs a current GL
 * context.
 */
package effects;

import android.content.Context;
import android.opengl.GLES20;

import app.compositor.ClipRequest;
import app.gl.FrameBufferCache;
import app.gl.InputFrameBuffer;
import app.gl.TextureFrameBuffer;
import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.render.EffectProcessor;
import app.util.MatrixUtils;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import render.ClipRenderParams;

/**
 * The pip clip effect of render.FrameRenderer: runs app.render.EffectProcessor (its twin on
 * TextureFrameBuffer) over a FrameBuffer and hands the result back in a FrameBuffer.
 */
public class ClipEffectProcessor {
    private final Context context;
    private final EffectProcessor processor;
    private GPUImageFilter copyFilter;

    public ClipEffectProcessor(Context context) {
        this.context = context;
        this.processor = new EffectProcessor(context);
    }

    /**
     * Returns the input itself when the clip has no effect; otherwise a new frame, and the input is
     * released.
     */
    public FrameBuffer apply(FrameBuffer input, ClipRenderParams params) {
        InputFrameBuffer source = new InputFrameBuffer(input.getTextureId(), false);
        source.init(FrameBufferCache.getInstance(context), input.getWidth(), input.getHeight());
        TextureFrameBuffer result = processor.applyEffect(source, new ClipRequest().setSurface(params.getSurfaceHolder()));
        // Getting the wrapper itself back means no effect was drawn, so the untouched input is
        // returned and is not released; the caller still owns it.
        if (result == source) {
            return input;
        }
        // Built lazily, because init compiles a GL program and must run with a GL context current.
        if (copyFilter == null) {
            copyFilter = new GPUImageFilter(context);
            copyFilter.init();
        }
        FrameBuffer output = LruTextureCache.getInstance(context).get2(input.getWidth(), input.getHeight());
        copyFilter.onOutputSizeChanged(output.getWidth(), output.getHeight());
        // The identity matrix copies the effect frame one-to-one, with no scaling or flipping.
        copyFilter.setMvpMatrix(MatrixUtils.identityMatrix);
        copyFilter.setOutputFrameBuffer(output.getFramebufferId());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFramebufferId());
        GLES20.glViewport(0, 0, output.getWidth(), output.getHeight());
        copyFilter.onDraw(result.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The processor's result and the input are freed only after the draw, because the draw
        // reads the result's texture; the caller now owns output in place of input.
        result.recycle();
        input.release();
        return output;
    }

    public void release() {
        processor.release();
        // The filter is set to null so that a later copy would build and init a fresh one.
        if (copyFilter != null) {
            copyFilter.destroy();
            copyFilter = null;
        }
    }
}
