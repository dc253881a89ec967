/*
 * Captures the current frame of a player surface as an ARGB bitmap. renderFrame resolves the clip
 * behind the holder and picks an output size. It builds a throwaway ExternalTextureRenderer and
 * TextureFrameBuffer, then draws the surface texture into the framebuffer using the surface's
 * texture matrix and a flip-plus-rotation model matrix from computeTransform. It reads the pixels
 * back and releases both GL objects. The frameBitmap field is shared between renderFrame and the
 * renderer's size callback.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.util.ImageUtils;
import app.util.MatrixUtil;
import app.gl.TextureFrameBuffer;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import app.filter.ExternalTextureRenderer;

/**
 * 帧渲染工具
 */
public class FrameRenderer {
    /**
     * Written both by the renderer's size callback and by renderFrame; after a capture it holds
     * that capture's result.
     */
    private Bitmap frameBitmap;
    private Context context;
    /**
     * Optional extra 4x4 matrix folded into every model matrix computeTransform builds; with the
     * Context constructor it stays null.
     */
    private float[] transform;

    public FrameRenderer(Context context) {
        this.context = context;
    }

    /**
     * Sets only the extra matrix; context stays null with this constructor.
     */
    public FrameRenderer(float[] matrix) {
        this.transform = matrix;
    }
    /**
     * Reads pixels from whichever framebuffer is bound at the moment of the call, so callers bind
     * the target first; when allocation fails it returns null without reading.
     */
    private Bitmap createFrameBitmap(int width, int height) {
        Bitmap bitmap = ImageUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
        }
        return bitmap;
    }

    // 翻转，构造旋转矩阵
    private float[] computeTransform(VideoClip clip) {
        // Rotating 180 degrees about z negates x and y, and the x scale of -1 negates x again, so
        // the net effect is diag(1, -1, 1): only y is flipped.
        float[] mTransform = new float[16];
        MatrixUtil.setIdentity(mTransform);
        // Flip the video upside down
        MatrixUtil.rotate(mTransform, 180.0F, 0.0F, 0.0F, 1.0F);
        MatrixUtil.scale(mTransform, -1.0F, 1.0F, 1.0F);
        if (this.transform != null) {
            MatrixUtil.multiplyAndStore(mTransform, mTransform, this.transform);
        }
        // Media rotation is applied last around the negative z axis, so an angle of 90 turns the
        // opposite way to a rotation of 90 about +z; a rotation of zero skips the call.
        int mediaRotation = clip.getMediaRotation();
        if (mediaRotation != 0) {
            Matrix.rotateM(mTransform, 0, mediaRotation, 0.0F, 0.0F, -1.0F);
        }
        return mTransform;
    }

    // 可获取frame bitmap
    private ExternalTextureRenderer createRenderer(final int width, final int height) {
        ExternalTextureRenderer mRenderer;
        // The override uses the captured width and height, so frameBitmap is allocated at the
        // requested size whenever the size callback fires.
        mRenderer = new ExternalTextureRenderer(this.context) {
            @Override
            public void onOutputSizeChanged(int mSurfaceWidth, int surfaceHeight) {
                super.onOutputSizeChanged(mSurfaceWidth, surfaceHeight);
                // The bitmap is made inside the size-change callback, before anything is drawn.
                // renderFrame replaces this field after drawing.
                frameBitmap = createFrameBitmap(width, height);
            }
        };
        // init runs first; the explicit onOutputSizeChanged call then triggers the override above.
        mRenderer.init();
        mRenderer.onOutputSizeChanged(width, height);
        return mRenderer;
    }

    /**
     * A new framebuffer per capture; renderFrame releases it before returning.
     */
    private TextureFrameBuffer createTextureBuffer(int width, int height) {
        TextureFrameBuffer mOutputTexture = new TextureFrameBuffer();
        mOutputTexture.init(null, width, height);
        return mOutputTexture;
    }
    /**
     * Every step issues GLES20 commands, so this must run on the thread whose GL context owns the
     * holder's texture. Returns null when the holder's data is neither a VideoClip nor a PipItem,
     * or when the holder has no SurfaceTexture.
     */
    public Bitmap renderFrame(SurfaceHolder holder) {
        Object object = ((VideoClipProperty) holder.getProperty()).mData;
        VideoClip clip = null;

        if (object instanceof VideoClip) {
            clip = (VideoClip) object;
        }
        else if (object instanceof PipItem) {
            clip = ((PipItem) object).getClip();
        }
        SurfaceTexture texture = holder.getSurfaceTexture();
        if (clip == null || texture == null) {
            return null;
        }
        // Starts as identity but is fully overwritten by getTransformMatrix below.
        float[] mTransform = new float[16];
        MatrixUtil.setIdentity(mTransform);
        float[] clipTransform = computeTransform(clip);

        int width;
        int height;
        // use the surface size for these clips, swapped when the media is rotated
        if (!clip.isImage() && !clip.isPatternImage()) {
            // Video clips use the decoded media size, with no swap for rotation.
            width = clip.getMediaInfo().getWidth();
            height = clip.getMediaInfo().getHeight();
        } else {
            width = holder.getSurfaceWidth();
            height = holder.getSurfaceHeight();
            // Image clips take the surface size; with a 90 or 270 rotation a 1080x1920 surface
            // gives a 1920x1080 output.
            if (clip.getMediaRotation() % 180 != 0) {
                width = holder.getSurfaceHeight();
                height = holder.getSurfaceWidth();
            }
        }
        //create renderer and framebuffer for frame
        ExternalTextureRenderer mRenderer = createRenderer(width, height);
        TextureFrameBuffer mOutputTexture = createTextureBuffer(width, height);

        // The surface's own texture-coordinate transform goes to the texture matrix, while the
        // flip and rotation from computeTransform go to the MVP matrix.
        texture.getTransformMatrix(mTransform);

        mRenderer.setTextureMatrix(mTransform);

        mRenderer.setMvpMatrix(clipTransform);

        mRenderer.draw(holder.getTextureId(), mOutputTexture.getFramebufferId());
        // Binding the output framebuffer here is what makes createFrameBitmap read the drawn frame
        // rather than the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputTexture.getFramebufferId());
        this.frameBitmap = createFrameBitmap(width, height);
        // Leaves the default framebuffer bound after the method returns.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Both GL objects are created and freed within each call, so no GL state from one capture
        // survives into the next.
        mOutputTexture.release();
        mRenderer.release();
        // Can be null if the bitmap could not be allocated.
        return this.frameBitmap;
    }
}
