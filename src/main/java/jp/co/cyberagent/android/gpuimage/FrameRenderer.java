/*
 * Runs GPUImageFilter draws into framebuffers: either an existing one given by id, or a new one
 * taken from the LruTextureCache at the filter's output size. Work queued through runOnDraw is
 * drained only after the target framebuffer is bound and its viewport set. This is how the
 * clear-color variants clear exactly the surface about to be drawn. The recycle variants feed one
 * framebuffer's texture into the filter and then release that framebuffer, so chained passes pass
 * the result forward. The two blend-function draws skip the queue and set the blend function
 * between GlStateStack save and restore calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import app.image.FrameBuffer;
import app.image.GlStateStack;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.RenderState;
import app.image.TextureCache;
import app.util.AppLog;
import strings.StringDecoder;

public class FrameRenderer {
    
    private final String TAG = StringDecoder.decode("", "");


    private final Context context;
    /**
     * Pending GL work, guarded by locking the list itself. Only the three filter draw paths empty
     * it; the blend-function draws never do.
     */
    private final LinkedList<Runnable> runOnDraw;
    private final RenderState textureCache;

    public FrameRenderer(Context context) {
        this.context = context;
        runOnDraw = new LinkedList<Runnable>();
        textureCache = new RenderState();
    }

    /**
     * Runs and removes queued tasks in FIFO order while holding the lock. A task queued from
     * another thread during a drain waits for the lock and then runs on the next draw.
     */
    private void runPendingRunnables() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * Draws the texture into the given framebuffer with the given blend function.
     *
     * @param texture
     * @param framebuffer
     * @return the given framebuffer
     */
    public FrameBuffer drawTextureToFrame(int texture, final FrameBuffer framebuffer,
            GPUImageFilter colorConv, int srcBlendFunc, int dstBlendFunc) {
        // Uses a viewport covering the framebuffer's full size, so the quad fills it whatever the
        // filter's output size is.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
        GLES20.glViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
        // Save GL state
        GlStateStack.saveState();
        GLES20.glBlendFunc(srcBlendFunc, dstBlendFunc);
        // Samples through the flipped texture coordinates. drawTextureFlipped below differs only
        // in using QuadBuffers.textureBuffer.
        colorConv.onDraw(texture, QuadBuffers.vertexBuffer, QuadBuffers.flippedTextureBuffer);
        GlStateStack.restoreState();
        return framebuffer;
    }

    /**
     * Draws the texture into the given framebuffer with the given blend function.
     *
     * @param texture
     * @param framebuffer
     * @return the given framebuffer
     */
    public FrameBuffer drawTextureFlipped(int texture, final FrameBuffer framebuffer,
                                                GPUImageFilter colorConv, int srcBlendFunc, int dstBlendFunc) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
        GLES20.glViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
        // Save GL state
        GlStateStack.saveState();
        GLES20.glBlendFunc(srcBlendFunc, dstBlendFunc);
        colorConv.onDraw(texture, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GlStateStack.restoreState();
        return framebuffer;
    }

    public void release() {

    }

    public FrameRenderer drawToFramebuffer(GPUImageFilter colorConv, int texture, int framebuffer,
                                            FloatBuffer vertexBuffer, FloatBuffer uvBuffer) {
        // Order matters: bind and set the viewport, then drain the queue, then draw, so queued
        // clears land on this framebuffer. The viewport comes from the filter's output size, not
        // from the framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, colorConv.getOutputWidth(), colorConv.getOutputHeight());
        runPendingRunnables();
        // Passes the filter's current matrix back through its setter before every draw.
        colorConv.setMvpMatrix(colorConv.mMvpMatrix);
        colorConv.setOutputFrameBuffer(framebuffer);
        colorConv.onDraw(texture, vertexBuffer, uvBuffer);

        return this;
    }

    public FrameRenderer drawWithClearColor(GPUImageFilter colorConv, int texture, int framebuffer,
                                            final int color, FloatBuffer vertexBuffer, FloatBuffer uvBuffer) {
        // Queues the clear instead of issuing it now, so it runs inside drawToFramebuffer after
        // the target is bound.
        return runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Scales each 0–255 channel to 0–1. For example, 0x80FF0000 gives red 1.0, green
                // 0, blue 0 and alpha 128/255 ≈ 0.502.
                GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        }).drawToFramebuffer(colorConv, texture, framebuffer, vertexBuffer, uvBuffer);
    }

    /**
     * 
     * @param colorConv the filter
     * @param texture  the filter input
     * @param vertexBuffer vertex coordinate buffer
     * @param uvBuffer filter input uv coordinate buffer
     * @return a newly written framebuffer using specified texture as input
     */
    public FrameBuffer drawToNewFrameBuffer(GPUImageFilter colorConv, int texture, FloatBuffer vertexBuffer, FloatBuffer uvBuffer) {

        // With an uninitialized filter, nothing is drawn and FrameBuffer.shared is returned.
        // Queued tasks are not drained and stay pending for the next draw.
        if (!colorConv.isInitialized()) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return FrameBuffer.shared;
        }

        TextureCache cache = LruTextureCache.getInstance(context);
        // The target comes from the cache at the filter's output width and height.
        FrameBuffer frameBuffer = cache.get2(colorConv.getOutputWidth(), colorConv.getOutputHeight());

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebufferId());
        GLES20.glViewport(0, 0, colorConv.getOutputWidth(), colorConv.getOutputHeight());
        runPendingRunnables();
        colorConv.setMvpMatrix(colorConv.mMvpMatrix);
        colorConv.setOutputFrameBuffer(frameBuffer.getFramebufferId());
        colorConv.onDraw(texture, vertexBuffer, uvBuffer);
        return frameBuffer;
    }

    public FrameBuffer clearAndDrawNew(GPUImageFilter colorConv, int texture, final int color,
                                       FloatBuffer vertexBuffer, FloatBuffer uvBuffer) {
        return runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        }).drawToNewFrameBuffer(colorConv, texture, vertexBuffer, uvBuffer);
    }

    public FrameBuffer drawAndRecycle(GPUImageFilter colorConv, FrameBuffer frameBuffer, FloatBuffer vertexBuffer, FloatBuffer uvBuffer) {

        // The input framebuffer is released on this failure path too, so callers must not reuse it
        // after either outcome.
        if (!colorConv.isInitialized()) {

            AppLog.error(TAG, StringDecoder.decode("", ""));
            frameBuffer.release();
            return FrameBuffer.shared;
        }

        TextureCache bm = LruTextureCache.getInstance(context);
        FrameBuffer nb = bm.get2(colorConv.getOutputWidth(), colorConv.getOutputHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, nb.getFramebufferId());
        GLES20.glViewport(0, 0, colorConv.getOutputWidth(), colorConv.getOutputHeight());
        runPendingRunnables();
        colorConv.setMvpMatrix(colorConv.mMvpMatrix);
        colorConv.setOutputFrameBuffer(nb.getFramebufferId());
        colorConv.onDraw(frameBuffer.getTextureId(), vertexBuffer, uvBuffer);
        // Release comes only after onDraw, because the draw reads this framebuffer's texture.
        frameBuffer.release();
        return nb;
    }

    public FrameBuffer clearAndDrawAndRecycle(GPUImageFilter colorConv, FrameBuffer frameBuffer,
                                              final int color, FloatBuffer vertexBuffer, FloatBuffer uvBuffer) {
        return runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        }).drawAndRecycle(colorConv, frameBuffer, vertexBuffer, uvBuffer);
    }

    /**
     * Appends to the queue and returns this, so a draw can be chained as the clear variants do.
     */
    public FrameRenderer runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
        return this;
    }
}
