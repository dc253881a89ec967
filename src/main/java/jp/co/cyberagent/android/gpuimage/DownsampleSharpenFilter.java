/*
 * Draws a texture through an optional multi-pass downsampler and then, unless mode is 0, through a
 * working-size sharpen stage, before drawing the result to the output framebuffer. In that stage
 * the composite filter first draws the input into a cached framebuffer at the working size, and
 * the sharpness filter then draws that into a second cached framebuffer. The working size comes
 * from the mode and the output aspect ratio, but only when onOutputSizeChanged runs, so a setMode
 * call takes effect at the next size change. Mode -1 draws nothing. Each borrowed framebuffer is
 * released as soon as the next stage has read it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.TextureCache;
import app.util.MatrixUtils;
import strings.StringDecoder;

public class DownsampleSharpenFilter extends GPUImageFilter {
    public static final String DEFAULT_NAME = StringDecoder.decode("", "");
    private MultiPassDownsampler downsampleChain;
    /**
     * Stays at Integer.MAX_VALUE until setTargetSize runs, which only happens through
     * onOutputSizeChanged or a direct call.
     */
    private int width = Integer.MAX_VALUE;
    private int height = Integer.MAX_VALUE;
    /**
     * The default of -1 makes onDraw return before drawing anything.
     */
    private int mode = -1;
    private SharpnessFilter sharpnessFilter;
    private GPUImageFilter compositeFilter;

    public DownsampleSharpenFilter(Context context) {
        super(context);
        this.sharpnessFilter = new SharpnessFilter(context);
        this.compositeFilter = new GPUImageFilter(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Maps the mode to the length of the shorter working side: -1, 0 and 1 give 256, and 5 gives
     * 512. Any mode outside -1..5 returns early and keeps the previous working size.
     */
    private void updateTargetSize() {
        int size;
        switch (this.mode) {
            case -1:
            case 0:
            case 1:
                size = 256;
                break;
            case 2:
                size = 64;
                break;
            case 3:
                size = 12;
                break;
            case 4:
                size = 6;
                break;
            case 5:
                size = 512;
                break;
            default:
                return;
        }
        setTargetSize(size, size);
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSharpness(float sharpness) {
        this.sharpnessFilter.setSharpness(sharpness);
    }

    /**
     * Keeps the shorter side at the target and scales the longer side by the output aspect ratio.
     * For example, a 1920x1080 output with a target of 256 gives an aspect of 1.778 and a width of
     * round(455.1), so the size is 455x256. A 1080x1920 output gives 256x455 instead. The output
     * size must be set first, because the aspect ratio is read from it.
     */
    public void setTargetSize(int targetWidth, int targetHeight) {
        this.width = targetWidth;
        this.height = targetHeight;
        float aspectRatio = (float) this.mOutputWidth / this.mOutputHeight;
        if (aspectRatio > 1.0f) {
            this.width = Math.round(aspectRatio * targetHeight);
        } else {
            this.height = Math.round(targetWidth / aspectRatio);
        }
        this.sharpnessFilter.onOutputSizeChanged(this.width, this.height);
    }

    public void setDownsampleChain(MultiPassDownsampler downsampleChain) {
        this.downsampleChain = downsampleChain;
    }

    /**
     * Sends the flag to the sharpness filter and to the composite program's uniform. The composite
     * program is skipped when its uniform location is -1, so this call needs a linked program and
     * is made from onInit.
     */
    public void applyUniformFlag(boolean flag) {
        SharpnessFilter sharpnessFilter = this.sharpnessFilter;
        if (sharpnessFilter != null) {
            sharpnessFilter.setUniformFlag(flag);
        }
        GPUImageFilter imageFilter = this.compositeFilter;
        if (imageFilter != null) {
            int flagLocation = GLES20.glGetUniformLocation(imageFilter.getProgram(), StringDecoder.decode("", ""));
            if (flagLocation != -1) {
                this.compositeFilter.setInteger(flagLocation, flag ? 1 : 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        this.compositeFilter.destroy();
        this.sharpnessFilter.destroy();
        // The chain is cleared after release, so a second destroy does not release it again.
        MultiPassDownsampler downsampleChain = this.downsampleChain;
        if (downsampleChain != null) {
            downsampleChain.release();
            this.downsampleChain = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        FrameBuffer frameBuffer;
        TextureCache lruTextureCache;
        // Pending tasks run even in mode -1, before the early return.
        runPendingOnDrawTasks();
        if (isInitialized()) {
            if (this.mode == -1) {
                return;
            }
            lruTextureCache = LruTextureCache.getInstance(this.mContext);
            if (this.downsampleChain != null) {
                // The downsampled framebuffer replaces the input texture and is kept in
                // frameBuffer so that a later step releases it.
                FrameBuffer downsampled = this.downsampleChain.renderDownsample(textureId);
                textureId = downsampled.getTextureId();
                frameBuffer = downsampled;
            } else {
                frameBuffer = null;
            }
            if (this.mode != 0) {
                // Both working-size passes draw with this viewport.
                GLES20.glViewport(0, 0, this.width, this.height);
                FrameBuffer compositeFrame = lruTextureCache.get2(this.width, this.height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, compositeFrame.getFramebufferId());
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                this.compositeFilter.setMvpMatrix(this.mMvpMatrix);
                // The caller's matrix and cube buffer are applied here, with the standard quad
                // texture coordinates.
                this.compositeFilter.onDraw(textureId, cubeBuffer, QuadBuffers.textureBuffer);
                if (frameBuffer != null) {
                    // The downsampled image has now been copied into compositeFrame, so its buffer
                    // can go back to the cache.
                    frameBuffer.release();
                }
                frameBuffer = lruTextureCache.get2(this.width, this.height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFramebufferId());
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                this.sharpnessFilter.setOutputFrameBuffer(frameBuffer.getFramebufferId());
                // Sharpens compositeFrame into frameBuffer. compositeFrame is released right
                // after, and frameBuffer is released after the final draw.
                this.sharpnessFilter.onDraw(compositeFrame.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
                compositeFrame.release();
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
            // A working framebuffer, from either the downsampler or the sharpen stage, is
            // stretched over the output with the identity matrix. With neither, as in mode 0
            // without a chain, the input is drawn straight to the output with the caller's matrix
            // and buffers.
            if (frameBuffer != null) {
                this.compositeFilter.setMvpMatrix(MatrixUtils.identityMatrix);
                this.compositeFilter.onDraw(frameBuffer.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
                frameBuffer.release();
                return;
            }
            this.compositeFilter.setMvpMatrix(this.mMvpMatrix);
            this.compositeFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        this.sharpnessFilter.init();
        this.compositeFilter.init();
        // Runs after both filters are initialized, because it queries the composite program for a
        // uniform location.
        applyUniformFlag(true);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        this.compositeFilter.onOutputSizeChanged(width, height);
        // Recomputes the working size from the new output aspect ratio.
        updateTargetSize();
    }
}
