/*
 * Draws a mix effect over a texture only when a non-default MixInfo with a nonzero offset X is
 * set, handing the pass to a q_2 instance that is created on first use. draw passes it the clip's
 * type, offset X and offset Y, clears the target framebuffer to transparent black and gives it an
 * MVP that scales this filter's matrix by the output aspect ratio. The helper is sized to the
 * output when it is created and on each later size change, and it is destroyed on release.
 */
package app.compositor;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.util.MatrixUtil;
import app.gl.GlBuffers;

import com.jalralin.instashot.videoengine.MixInfo;

import jp.co.cyberagent.android.gpuimage.q_2;

import app.filter.GLFilter;

/**
 * 渲染混合效果的滤镜，变换矩阵按视图宽高比缩放后再与视图矩阵相乘。
 */
public class ClipEffectFilter extends GLFilter {
    public ClipEffectFilter(Context context) {
        super(context);
    }

    private MixInfo clip;
    private q_2 effectFilter;

    // 变换矩阵
    private final float[] transformMatrix = new float[16];

    private void initEffectFilter() {
        if (effectFilter != null) {
            return;
        }

        effectFilter = new q_2(context);
        effectFilter.init();
        effectFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
    }

    /**
     * Example: a 1920x1080 output gives max 1920, so scaleX is 1 and scaleY is 0.5625; a square
     * output leaves the identity unchanged.
     */
    private void updateTransformMatrix() {
        MatrixUtil.setIdentity(transformMatrix);

        float w = getOutputWidth();
        float h = getOutputHeight();
        float max = Math.max(w, h);
        float scaleX = w / max;
        float scaleY = h / max;
        MatrixUtil.scale(transformMatrix, scaleX, scaleY, 1.0f);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (getOutputWidth() == width && getOutputHeight() == height) {
            return;
        }
        super.onOutputSizeChanged(width, height);

        if (effectFilter != null) {
            effectFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public boolean draw(int textureId, int framebuffer) {
        // A false result makes FilterChain.render recycle its target frame and pass the input
        // texture on unchanged.
        if (clip == null || clip.isDefault() || clip.getOffsetX() == 0) {
            return false;
        }

        initEffectFilter();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        effectFilter.setOutputFrameBuffer(framebuffer);
        effectFilter.setColor(clip.getType());
        effectFilter.setIntensity(clip.getOffsetX());
        effectFilter.setRange(clip.getOffsetY());

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        effectFilter.setMvpMatrix(computeMvpMatrix());
        effectFilter.onDraw(textureId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        // 恢复视图尺寸
        setViewport(getOutputWidth(), getOutputHeight());

        return true;
    }

    @Override
    public void init() {
        if (initialized) {
            return;
        }

        super.init();
        initialized = true;
    }

    /**
     * Rebuilds the scale from the current output size on every call and returns a new array
     * holding that scale times mvpMatrix, so mvpMatrix itself is left unchanged.
     */
    float[] computeMvpMatrix() {
        float[] transformMatrix = new float[16];
        updateTransformMatrix();
        Matrix.multiplyMM(transformMatrix, 0, this.transformMatrix, 0, mvpMatrix, 0);
        return transformMatrix;
    }

    public void setClip(MixInfo clip) {
        this.clip = clip;
    }

    @Override
    public void release() {
        super.release();

        if (effectFilter != null) {
            effectFilter.destroy();
            effectFilter = null;
        }
    }
}
