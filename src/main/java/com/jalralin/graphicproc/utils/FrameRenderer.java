/*
 * Draws a texture into a cached framebuffer through a plain GPUImageFilter pass, at full size or
 * shrunk by the sample level. For sample levels above zero, renderScaled runs a second sharpen
 * pass into another buffer of the same size. init must be called before either render call returns
 * a buffer. Size and level changes apply to the next render because output sizes are recomputed on
 * each call.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;
import android.opengl.GLES20;
import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.SharpnessFilter;

public class FrameRenderer {
    private final Context context;
    private final GPUImageFilter renderFilter;
    private final SharpnessFilter displayFilter;
    private int width;
    private int height;
    /**
     * Each level halves the output width and height; 0 renders at full size.
     */
    private int sampleLevel = 0;
    /**
     * Set by init; until then renderFrame and renderScaled return null.
     */
    private boolean initialized;

    /**
     * Filters are created here but initialised only in init.
     */
    public FrameRenderer(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        renderFilter = new GPUImageFilter(context);
        displayFilter = new SharpnessFilter(context);
        displayFilter.setSharpness(1.0f);
    }

    public int getSampleLevel() {
        return sampleLevel;
    }

    public int getWidth() {
        return width;
    }

    public GPUImageFilter getRenderFilter() {
        return renderFilter;
    }

    public TextureFrameBuffer renderFrame(int textureId, boolean isFlipped) {
        if (!initialized) {
            return null;
        }

        // The loop leaves width >> sampleLevel and height >> sampleLevel. Example: 1080x1920 at
        // level 2 gives 540x960, then 270x480, so 270x480 is used.
        int outputWidth = width;
        int outputHeight = height;
        for(int i = 0; i < sampleLevel; i++) {
            outputWidth = width >> (i + 1);
            outputHeight = height >> (i + 1);
        }

        renderFilter.onOutputSizeChanged(outputWidth, outputHeight);
        // The buffer comes from a shared cache keyed by size and is handed to the caller as the
        // result.
        TextureFrameBuffer textureBuffer = FrameBufferCache
                .getInstance(context).get2(outputWidth, outputHeight);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureBuffer.getFramebufferId());
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        renderFilter.onDraw(textureId, GlBuffers.vertexBuffer,
                isFlipped ? GlBuffers.flippedTextureBuffer : GlBuffers.textureBuffer);

        return textureBuffer;
    }

    public TextureFrameBuffer renderScaled(int textureId, boolean isFlipped) {
        TextureFrameBuffer textureBuffer = renderFrame(textureId, isFlipped);
        if (textureBuffer == null) {
            return null;
        }
        // At level 0 the first pass already has the final size, so no sharpen pass runs.
        if (sampleLevel == 0) {
            return textureBuffer;
        }

        int outputWidth = width;
        int outputHeight = height;
        for(int i = 0; i < sampleLevel; i++) {
            outputWidth = width >> (i + 1);
            outputHeight = height >> (i + 1);
        }

        TextureFrameBuffer displayBuffer = FrameBufferCache.getInstance(context)
                .get2(outputWidth, outputHeight);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, displayBuffer.getFramebufferId());
        displayFilter.onOutputSizeChanged(outputWidth, outputHeight);
        // The sharpen pass reads the first pass's texture with unflipped coordinates, since any
        // flip was applied in the first pass.
        displayFilter.setOutputFrameBuffer(displayBuffer.getFramebufferId());
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        displayFilter.onDraw(textureBuffer.getTextureId(), GlBuffers.vertexBuffer,
                GlBuffers.textureBuffer);

        // The first-pass buffer is recycled once its texture has been drawn; only the sharpened
        // buffer goes back to the caller.
        textureBuffer.recycle();
        return displayBuffer;
    }

    /**
     * Stores the level and initialises both filters; the level can be changed later through
     * setSampleLevelAndSize.
     */
    public void init(int sampleLevel) {
        this.sampleLevel = sampleLevel;
        renderFilter.init();
        displayFilter.init();
        initialized = true;
        displayFilter.setUniformFlag(true);
    }

    /**
     * Does not re-initialise the filters; the new size and level take effect on the next render,
     * which recomputes the output size.
     */
    public void setSampleLevelAndSize(int sampleLevel, int width, int height) {
        this.width = width;
        this.height = height;
        this.sampleLevel = sampleLevel;
    }
}
