/*
 * Blurs the input cheaply by working at a small scale: it may first downsample through a
 * multi-pass chain, then copies the image into a small framebuffer, runs a two-pass Gaussian blur
 * there and stretches the result back to the output size. setBlurParams derives the small size
 * from the current output size, so it must run after the output size is known, and
 * onOutputSizeChanged calls it again when a size change arrives. Intermediate framebuffers come
 * from the shared texture cache and are released within the same onDraw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.image.FrameBuffer;
import app.image.ImageUtils;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.TextureCache;
import app.util.MatrixUtils;

public class TiltShiftFilter extends GPUImageFilter {

    private TwoPassGaussianBlurFilter blurFilter;
    private GPUImageFilter filter;
    private float blurStrength;
    /**
     * Stays at the maximum int until setScaledSize runs, so these values are only meaningful after
     * setBlurParams.
     */
    private int scaledWidth = Integer.MAX_VALUE;
    private int scaledHeight = Integer.MAX_VALUE;
    private MultiPassDownsampler downsampleChain;
    private float focusPosition;

    public TiltShiftFilter(Context context) {
        super(context);
        blurFilter = new TwoPassGaussianBlurFilter(context);
        filter = new GPUImageFilter(context);
    }

    public void setBlurParams(float strength, float position) {
        blurStrength = strength;
        focusPosition = position;
        float blurMultiplier = 1.0F - strength;
        // The shorter output side is capped at 256, reduced by 32 and scaled by the square of (1 -
        // strength). For a 1080x1920 output at strength 0.5: min(1080, 256) = 256, 256 - 32 = 224,
        // 224 * 0.25 = 56, and adding 32 below gives 88. The diameter therefore never drops under
        // 32.
        float potentialDiameter = (Math.min(Math.min(mOutputWidth, mOutputHeight), 256) - 32) * blurMultiplier * blurMultiplier;
        potentialDiameter += 32.0F;
        // rounded down to an even size
        int scaledDiameter = (int) potentialDiameter >> 1 << 1;
        setScaledSize(scaledDiameter, scaledDiameter);
        // The blur size is taken from the position argument, not from the strength.
        blurFilter.setBlurSize(position);
        int sampleSize = ImageUtils.calculateInSampleSize(Math.min(mOutputWidth, mOutputHeight), scaledDiameter);
        if (sampleSize >= 1) {
            // Any existing chain is released before a new one is built, so repeated calls do not
            // leak GL resources.
            if (downsampleChain != null) {
                downsampleChain.release();
            }
            downsampleChain = new MultiPassDownsampler(mContext, mOutputWidth, mOutputHeight);
            downsampleChain.setPassCount(sampleSize);
        } else if(downsampleChain != null) {
            downsampleChain.release();
            downsampleChain = null;
        }
    }

    public void setScaledSize(int width, int height) {
        scaledWidth = width;
        scaledHeight = height;
        // Only the shorter side keeps the diameter, and the longer side follows the aspect ratio.
        // With 88 on a 1080x1920 output, the aspect is 0.5625 and the height becomes round(88 /
        // 0.5625) = 156.
        float aspectRatio = (float)mOutputWidth / mOutputHeight;
        if (aspectRatio > 1.0F) {
            scaledWidth = Math.round(height * aspectRatio);
        } else {
            scaledHeight = Math.round(width / aspectRatio);
        }
        blurFilter.onOutputSizeChanged(scaledWidth, scaledHeight);
    }

    @Override
    public void onDestroy() {
        filter.destroy();
        blurFilter.destroy();
        if (downsampleChain != null) {
            downsampleChain.release();
            downsampleChain = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks run first, so parameter changes posted from other threads apply before this
        // frame's draws.
        runPendingOnDrawTasks();
        TextureCache textureCache = LruTextureCache.getInstance(mContext);
        FrameBuffer downsampleBuffer = null;
        if (downsampleChain != null) {
            downsampleBuffer = downsampleChain.renderDownsample(textureId);
            textureId = downsampleBuffer.getTextureId();
        }

        // without blurring, the downsampled buffer (if any) is drawn to the output
        FrameBuffer blurredBuffer = downsampleBuffer;
        // Below 0.01 the blur passes are skipped entirely.
        if (blurStrength >= 0.01F) {
            GLES20.glViewport(0, 0, scaledWidth, scaledHeight);
            FrameBuffer iterateBuffer = textureCache.get2(scaledWidth, scaledHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, iterateBuffer.getFramebufferId());
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            filter.setMvpMatrix(MatrixUtils.identityMatrix);
            // This copy uses the identity matrix and the default texture coordinates, so the
            // caller's transform is not applied to the small image.
            filter.onDraw(textureId, cubeBuffer, QuadBuffers.textureBuffer);
            // The downsampled texture has already been copied into iterateBuffer, so it can be
            // returned to the cache here.
            if (downsampleBuffer != null) {
                downsampleBuffer.release();
            }
            blurredBuffer = textureCache.get2(scaledWidth, scaledHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, blurredBuffer.getFramebufferId());
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            blurFilter.setOutputFrameBuffer(blurredBuffer.getFramebufferId());
            blurFilter.onDraw(iterateBuffer.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
            iterateBuffer.release();
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        // A blurred or downsampled buffer is stretched to the full viewport with the identity
        // matrix. Only the unprocessed original is drawn with the caller's matrix and buffers.
        if (blurredBuffer != null) {
            filter.setMvpMatrix(MatrixUtils.identityMatrix);
            filter.onDraw(blurredBuffer.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
            blurredBuffer.release();
        } else {
            filter.setMvpMatrix(mMvpMatrix);
            filter.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        blurFilter.init();
        filter.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        filter.onOutputSizeChanged(width, height);
        // Recomputation happens only when both values are positive, so the initial zero values
        // never trigger it.
        if (blurStrength > 0.0F && focusPosition > 0.0F) {
            setBlurParams(blurStrength, focusPosition);
        }
    }
}
