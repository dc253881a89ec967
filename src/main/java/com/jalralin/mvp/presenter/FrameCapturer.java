/*
 * Captures the current frame of a player surface as a Bitmap by drawing its external texture into
 * a temporary offscreen frame buffer and reading the pixels back. captureFrame works out which
 * clip the holder plays, picks the output size and builds the MVP matrix, then draws with a
 * renderer subclass whose draw override reads the bound frame buffer into resultBitmap. Each call
 * creates and tears down its own renderer and frame buffer. The GLES20 calls need a current GL
 * context on the calling thread. Each constructor sets only one of context and extraMatrix,
 * leaving the other null.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.filter.ExternalTextureRenderer;
import app.image.FrameBuffer;
import app.util.ImageUtils;
import app.util.MatrixUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class FrameCapturer {
    private Context context;
    private float[] extraMatrix;
    /**
     * Written by the renderer's draw override and returned by captureFrame; it is the only channel
     * carrying pixels out of the draw call.
     */
    private Bitmap resultBitmap;

    public FrameCapturer(Context context) {
        this.context = context;
    }

    public FrameCapturer(float[] extraMatrix) {
        this.extraMatrix = extraMatrix;
    }

    /**
     * Copies pixels from the origin of whatever frame buffer is bound at call time; if the bitmap
     * cannot be created, null is returned and nothing is copied.
     */
    private Bitmap readPixels(int width, int height) {
        Bitmap bitmap = ImageUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
        }
        return bitmap;
    }

    /**
     * Rotating 180 degrees about Z negates x and y, and the -1 x scale negates x again, so the net
     * effect is a vertical flip: (1, 1) goes to (-1, -1) and then to (1, -1). The optional extra
     * matrix is multiplied in next, then the media rotation is applied about -Z, so the order of
     * these steps changes the result.
     */
    private float[] computeTransform(int mediaRotation) {
        float[] matrix = new float[16];
        MatrixUtils.setIdentity(matrix);
        MatrixUtils.rotate(matrix, 180.0f, 0.0f, 0.0f, 1.0f);
        MatrixUtils.scale(matrix, -1.0f, 1.0f, 1.0f);
        if (this.extraMatrix != null) {
            MatrixUtils.multiplyShared(matrix, matrix, this.extraMatrix);
        }
        if (mediaRotation != 0) {
            Matrix.rotateM(matrix, 0, mediaRotation, 0.0f, 0.0f, -1.0f);
        }
        return matrix;
    }

    /**
     * The renderer is initialised and sized before being returned, so captureFrame only has to set
     * its matrices and draw.
     */
    private ExternalTextureRenderer createRenderer(final int targetWidth, final int targetHeight) {
        ExternalTextureRenderer externalTextureRenderer = new ExternalTextureRenderer(this.context) {
            @Override
            public boolean draw(int textureId, int framebufferId) {
                boolean drawn = super.draw(textureId, framebufferId);
                // The pixels are read from the frame buffer just drawn into.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
                resultBitmap = readPixels(targetWidth, targetHeight);
                // Rebinding frame buffer 0 restores default output for any GL work that follows.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                return drawn;
            }
        };
        externalTextureRenderer.init();
        externalTextureRenderer.onOutputSizeChanged(targetWidth, targetHeight);
        return externalTextureRenderer;
    }

    private FrameBuffer createOffscreenSurface(int width, int height) {
        FrameBuffer frameBuffer = new FrameBuffer();
        frameBuffer.init(null, width, height);
        return frameBuffer;
    }

    /**
     * Returns null when the holder's data is neither a VideoClip2 nor a PipItem, or when the
     * holder has no SurfaceTexture. Fields come from VideoClip2 when it is present, otherwise from
     * the pip clip.
     */
    public Bitmap captureFrame(SurfaceHolder holder) {
        VideoClip2 clipInfo = null;
        VideoClip pipClip = null;
        Object data = ((VideoClipProperty) holder.getProperty()).mData;
        if (data instanceof VideoClip2) {
            clipInfo = (VideoClip2) data;
        } else if (data instanceof PipItem) {
            pipClip = ((PipItem) data).getClip();
        }
        SurfaceTexture surfaceTexture = holder.getSurfaceTexture();
        if ((clipInfo == null && pipClip == null) || surfaceTexture == null) {
            return null;
        }
        int mediaRotation = clipInfo != null ? clipInfo.getMediaOrientation() : pipClip.getMediaRotation();
        // Starts as identity but is overwritten by the SurfaceTexture transform before drawing.
        float[] textureMatrix = new float[16];
        MatrixUtils.setIdentity(textureMatrix);
        float[] mvpMatrix = computeTransform(mediaRotation);
        int surfaceWidth;
        int surfaceHeight;
        boolean image = clipInfo != null ? clipInfo.isImageMedia() : pipClip.isImage();
        boolean flipped = clipInfo != null ? clipInfo.isFlipHorizontal() : pipClip.isFlipped();
        // Plain video that is not flipped is rendered at its media size; images and flipped clips
        // use the surface size instead. For example, a 1080x1920 surface with rotation 90 gives a
        // 1920x1080 output.
        if (!image && !flipped) {
            surfaceWidth = clipInfo != null ? clipInfo.getMediaInfo().getWidth() : pipClip.getMediaWidth();
            surfaceHeight = clipInfo != null ? clipInfo.getMediaInfo().getHeight() : pipClip.getMediaHeight();
        } else {
            surfaceWidth = holder.getSurfaceWidth();
            surfaceHeight = holder.getSurfaceHeight();
            // Rotated by 90 or 270 degrees: swap the surface dimensions
            if (mediaRotation % 180 != 0) {
                surfaceWidth = holder.getSurfaceHeight();
                surfaceHeight = holder.getSurfaceWidth();
            }
        }
        // Renderer and frame buffer share the same size, so readPixels reads exactly the drawn
        // area.
        ExternalTextureRenderer renderer = createRenderer(surfaceWidth, surfaceHeight);
        FrameBuffer frameBuffer = createOffscreenSurface(surfaceWidth, surfaceHeight);
        surfaceTexture.getTransformMatrix(textureMatrix);
        renderer.setTransformMatrix(textureMatrix);
        renderer.setMvpMatrix(mvpMatrix);
        // The draw override fills resultBitmap before returning, so the buffer can be destroyed
        // right after.
        renderer.draw(holder.getTextureId(), frameBuffer.getFramebufferId());
        // Both GL objects are freed on every successful capture; the pixels already live in the
        // bitmap.
        frameBuffer.destroy();
        renderer.release();
        return this.resultBitmap;
    }
}
