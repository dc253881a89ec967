/*
 * Renders a GL texture into a framebuffer taken from LruTextureCache and can copy the result into
 * a second, reduced-size framebuffer, where the size is width and height halved once per level.
 * renderToFrame draws the texture with a plain GPUImageFilter. renderScaled calls it and, for a
 * level above zero, redraws that frame through a SharpnessFilter set to 1.0 and releases the first
 * frame. Both render methods return null until initWithLevel has run; updateSize changes the sizes
 * used by the next render call.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;
import android.opengl.GLES20;

import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.SharpnessFilter;

public class DownsampleRenderer {

    private final Context context;
    private final GPUImageFilter filter;
    private final SharpnessFilter copyFilter;
    /**
     * Number of halvings applied to width and height; 0 renders at full size.
     */
    private int level = 0;
    private int width;
    private int height;
    /**
     * Set only by initWithLevel.
     */
    private boolean initialized;

    public DownsampleRenderer(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        filter = new GPUImageFilter(context);
        // Draws the first frame into the scaled frame in renderScaled.
        copyFilter = new SharpnessFilter(context);
        copyFilter.setSharpness(1.0f);
    }

    /**
     * Renders the texture, downscaled by the current level, to a frame buffer that the caller must release.
     *
     * @return a frame buffer that maps to the texture
     */
    public FrameBuffer renderScaled(int texture, boolean vertexFlip) {
        FrameBuffer frameTexture = renderToFrame(texture, vertexFlip);
        if (frameTexture == null) {
            return null;
        }
        // At level 0 the first frame is already the result, so no copy pass is made.
        if (level == 0) {
            return frameTexture;
        }

        int scaleWidth = width;
        int scaleHeight = height;
        // The loop leaves width >> level and height >> level, e.g. width 1080 at level 2 gives
        // 270.
        for (int i = 0; i < level; i++) {
            scaleWidth = width >> (i + 1);
            scaleHeight = height >> (i + 1);
        }
        // copy to scaled frame
        FrameBuffer scaleFrame = LruTextureCache.getInstance(context).get2(scaleWidth, scaleHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, scaleFrame.getFramebufferId());

        // Output size and target framebuffer are set before onDraw, so the copy fills the whole
        // scaled frame.
        copyFilter.onOutputSizeChanged(scaleWidth, scaleHeight);
        copyFilter.setOutputFrameBuffer(scaleFrame.getFramebufferId());
        GLES20.glViewport(0, 0, scaleWidth, scaleHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Unflipped coordinates here, because any flip was applied when the first frame was drawn.
        copyFilter.onDraw(frameTexture.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        // release origin
        frameTexture.release();
        return scaleFrame;
    }

    public FrameBuffer renderToFrame(int texture, boolean vertexFlip) {
        if (!initialized) {
            return null;
        }
        int normalWidth = width;
        int normalHeight = height;
        // Same sizing as renderScaled, so this frame also uses the level-reduced size.
        for (int i = 0; i < level; i++) {
            normalWidth = width >> (i + 1);
            normalHeight = height >> (i + 1);
        }
        filter.onOutputSizeChanged(normalWidth, normalHeight);
        FrameBuffer originFrame = LruTextureCache.getInstance(context).get2(normalWidth, normalHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, originFrame.getFramebufferId());
        GLES20.glViewport(0, 0, normalWidth, normalHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // vertexFlip selects the flipped texture coordinates for the source texture.
        FloatBuffer textureBuffer = vertexFlip ? QuadBuffers.flippedTextureBuffer : QuadBuffers.textureBuffer;
        filter.onDraw(texture, QuadBuffers.vertexBuffer, textureBuffer);
        // The frame is left bound as the current framebuffer, and the caller must release it.
        return originFrame;
    }

    public int getLevel() {
        return level;
    }

    public int getWidth() {
        return width;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Initializes both filters and then marks the renderer ready; render calls made before this
     * return null.
     */
    public void initWithLevel(int level) {
        this.level = level;
        filter.init();
        copyFilter.init();
        initialized = true;
        copyFilter.setUniformFlag(true);
    }

    /**
     * Stores the new values without re-initializing the filters; they apply from the next render
     * call.
     */
    public void updateSize(int level, int width, int height) {
        this.width = width;
        this.height = height;
        this.level = level;
    }
}
