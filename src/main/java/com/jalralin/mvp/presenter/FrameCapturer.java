package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.filter.ExternalTextureRenderer;
import app.image.FrameBuffer;
import app.util.ImageUtils;
import app.util.MatrixUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class FrameCapturer {
    private Context context;
    private float[] extraMatrix;
    private Bitmap resultBitmap;

    public FrameCapturer(Context context) {
        this.context = context;
    }

    public FrameCapturer(float[] extraMatrix) {
        this.extraMatrix = extraMatrix;
    }

    private Bitmap readPixels(int width, int height) {
        Bitmap bitmap = ImageUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
        }
        return bitmap;
    }

    private float[] computeTransform(VideoClip2 videoClip) {
        float[] matrix = new float[16];
        MatrixUtils.setIdentity(matrix);
        MatrixUtils.rotate(matrix, 180.0f, 0.0f, 0.0f, 1.0f);
        MatrixUtils.scale(matrix, -1.0f, 1.0f, 1.0f);
        if (this.extraMatrix != null) {
            MatrixUtils.multiplyShared(matrix, matrix, this.extraMatrix);
        }
        if (videoClip.getMediaRotation() != 0) {
            Matrix.rotateM(matrix, 0, videoClip.getMediaRotation(), 0.0f, 0.0f, -1.0f);
        }
        return matrix;
    }

    private ExternalTextureRenderer createRenderer(final int targetWidth, final int targetHeight) {
        ExternalTextureRenderer externalTextureRenderer = new ExternalTextureRenderer(this.context) {
            @Override
            public void onSizeChanged(int width, int height) {
                super.onSizeChanged(width, height);
                resultBitmap = readPixels(targetWidth, targetHeight);
            }
        };
        externalTextureRenderer.create();
        externalTextureRenderer.setSize(targetWidth, targetHeight);
        return externalTextureRenderer;
    }

    private FrameBuffer createOffscreenSurface(int width, int height) {
        FrameBuffer frameBuffer = new FrameBuffer();
        frameBuffer.init(null, width, height);
        return frameBuffer;
    }

    public Bitmap captureFrame(SurfaceHolder holder) {
        VideoClip2 clipInfo = null;
        Object data = ((VideoClipProperty) holder.getProperty()).mData;
        if (data instanceof VideoClip2) {
            clipInfo = (VideoClip2) data;
        } else if (data instanceof PipItem) {
            clipInfo = ((PipItem) data).getClip();
        }
        SurfaceTexture surfaceTexture = holder.getSurfaceTexture();
        if (clipInfo == null || surfaceTexture == null) {
            return null;
        }
        float[] textureMatrix = new float[16];
        MatrixUtils.setIdentity(textureMatrix);
        float[] mvpMatrix = computeTransform(clipInfo);
        int surfaceWidth;
        int surfaceHeight;
        if (!clipInfo.isImageMedia() && !clipInfo.isFlipHorizontal()) {
            surfaceWidth = clipInfo.getMediaInfo().getWidth();
            surfaceHeight = clipInfo.getMediaInfo().getHeight();
        } else {
            surfaceWidth = holder.getSurfaceWidth();
            surfaceHeight = holder.getSurfaceHeight();
            // Rotated by 90 or 270 degrees: swap the surface dimensions
            if (clipInfo.getMediaRotation() % 180 != 0) {
                surfaceWidth = holder.getSurfaceHeight();
                surfaceHeight = holder.getSurfaceWidth();
            }
        }
        ExternalTextureRenderer renderer = createRenderer(surfaceWidth, surfaceHeight);
        FrameBuffer frameBuffer = createOffscreenSurface(surfaceWidth, surfaceHeight);
        surfaceTexture.getTransformMatrix(textureMatrix);
        renderer.setTransformMatrix(textureMatrix);
        renderer.setMvpMatrix(mvpMatrix);
        renderer.renderToFramebuffer(holder.getTextureId(), frameBuffer.getFramebufferId());
        frameBuffer.destroy();
        renderer.release();
        return this.resultBitmap;
    }
}
