/*
 * Applies a pip item's mask blur to a rendered frame. The pip texture is mapped into frame space,
 * optionally shrunk, blurred by a tilt-shift filter and scaled back, then alpha-mask blended with
 * the input. Each pass takes a pooled framebuffer, clears it to transparent black, draws into it
 * and recycles its source, so ownership of the intermediate buffer moves along the chain. The
 * three filters and the pool are created lazily on the first effective call and dropped by
 * release. mvpMatrix is scratch shared by the passes.
 */
package app.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SizeF;

import com.jalralin.instashot.videoengine.PipItem;

import app.compositor.ClipDataUtils;
import app.compositor.ClipRequest;

import app.gl.FrameBufferCache;
import app.gl.FrameBufferPool;
import app.gl.GlBuffers;
import app.gl.ImageUtils;
import app.gl.InputFrameBuffer;
import app.gl.TextureFrameBuffer;

import jp.co.cyberagent.android.gpuimage.AlphaMaskFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.TiltShiftFilter;

import app.util.MatrixUtil;

public class EffectProcessor {

    // 1. 绘制 pip
    // 2. 缩放 pip
    // 3. 绘制滤镜 pip
    // 4. 用 alpha mask 和原始的 pip 混合

    private Context context;

    /**
     * Taken from FrameBufferCache on first use. release clears it, and the next effect fetches it
     * again.
     */
    private FrameBufferPool framebufferPool;

    /**
     * Scratch matrix rewritten by applyTransform and applyScaleFilter on each pass.
     */
    private float[] mvpMatrix = new float[16];

    private GPUImageFilter transformFilter;
    private TiltShiftFilter colorFilter;
    private AlphaMaskFilter blendFilter;

    public EffectProcessor(Context context) {
        this.context = context;
    }

    /**
     * Blurs input into a same-size pooled buffer using the mask's blur amount and the given scale.
     * input is recycled, so callers must keep only the returned buffer.
     */
    private TextureFrameBuffer applyColorFilter(TextureFrameBuffer input, PipItem pip, float blurScale) {

        TextureFrameBuffer second = framebufferPool.get2(input.getWidth(), input.getHeight());

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, second.getFramebufferId());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, input.getWidth(), input.getHeight());

        colorFilter.setMvpMatrix(MatrixUtil.identityMatrix);
        colorFilter.setOutputFrameBuffer(second.getFramebufferId());
        colorFilter.setBlurParams(pip.getMaskParams().blur, blurScale);
        colorFilter.onDraw(input.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        input.recycle();

        return second;
    }

    private TextureFrameBuffer applyTransform(TextureFrameBuffer src, TextureFrameBuffer dst, PipItem pip, float s, boolean isCenterCrop) {

        // The viewport is a square of the larger side centred on dst. E.g. 1080x1920 gives a 1920
        // square at x = -420, y = 0, so the pip is laid out as on a square canvas.
        int centerCropSize = Math.max(dst.getWidth(), dst.getHeight());
        TextureFrameBuffer first = framebufferPool.get2(dst.getWidth(), dst.getHeight());

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, first.getFramebufferId());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int x = (dst.getWidth() - centerCropSize) / 2;
        int y = (dst.getHeight() - centerCropSize) / 2;
        GLES20.glViewport(x, y, centerCropSize, centerCropSize);

        // The copied renderer matrix is corrected from the pip's fitted size to the full buffer
        // size before s is applied.
        SizeF fitSize = ImageUtils.fitSize(centerCropSize, centerCropSize, pip.getAspectRatio());
        MatrixUtil.copyMatrix(pip.getRenderer().getGlMatrix(), mvpMatrix);
        MatrixUtil.scale(mvpMatrix, first.getWidth() / fitSize.getWidth(), first.getHeight() / fitSize.getHeight(), 1.0f);
        // scale pip
        if (isCenterCrop) {
            Matrix.scaleM(mvpMatrix, 0, s, s, 1.0f);
        } else {
            MatrixUtil.scale(mvpMatrix, s, s, 1.0f);
        }

        transformFilter.setMvpMatrix(mvpMatrix);
        transformFilter.setOutputFrameBuffer(first.getFramebufferId());
        transformFilter.onDraw(src.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        src.recycle();

        return first;
    }

    /**
     * Each filter is built once, but its output size follows the current frame on every call.
     */
    private void initFilters(TextureFrameBuffer fb) {
        if (transformFilter == null) {
            transformFilter = new GPUImageFilter(context);
            transformFilter.init();
        }
        if (blendFilter == null) {
            blendFilter = new AlphaMaskFilter(context);
            blendFilter.init();
        }
        if (colorFilter == null) {
            colorFilter = new TiltShiftFilter(context);
            colorFilter.init();
        }

        transformFilter.onOutputSizeChanged(fb.getWidth(), fb.getHeight());
        colorFilter.onOutputSizeChanged(fb.getWidth(), fb.getHeight());
        blendFilter.onOutputSizeChanged(fb.getWidth(), fb.getHeight());
    }

    /**
     * Scales the whole texture about the buffer centre with an identity-based matrix, ignoring the
     * pip transform. src is recycled.
     */
    private TextureFrameBuffer applyScaleFilter(TextureFrameBuffer src, float scale) {
        TextureFrameBuffer first = framebufferPool.get2(src.getWidth(), src.getHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, first.getFramebufferId());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, src.getWidth(), src.getHeight());

        MatrixUtil.setIdentity(mvpMatrix);
        MatrixUtil.scale(mvpMatrix, scale, scale, 1.0f);

        transformFilter.setMvpMatrix(mvpMatrix);
        transformFilter.setOutputFrameBuffer(first.getFramebufferId());
        transformFilter.onDraw(src.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        src.recycle();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        return first;
    }

    /**
     * src is the untouched frame and dst is the processed pip. The blend draws src with dst as its
     * second texture, then recycles dst and leaves src to the caller.
     */
    private TextureFrameBuffer applyMaskBlend(TextureFrameBuffer src, TextureFrameBuffer dst) {
        TextureFrameBuffer third = framebufferPool.get2(src.getWidth(), src.getHeight());

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, third.getFramebufferId());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, src.getWidth(), src.getHeight());

        blendFilter.setTexture(dst.getTextureId(), false);
        blendFilter.setOutputFrameBuffer(third.getFramebufferId());
        blendFilter.onDraw(src.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        dst.recycle();
        return third;
    }

    public TextureFrameBuffer applyEffect(TextureFrameBuffer input, final ClipRequest request) {

        PipItem pip = ClipDataUtils.getMediaClip(request.getSurface());
        // No pip, an invalid mask or an unloaded pip texture returns input unchanged and still
        // owned by the caller.
        if (pip == null || !pip.getMaskParams().isValid()) {
            return input;
        }

        if (pip.getRenderer().getTextureId() == -1) {
            return input;
        }

        initFilters(input);

        if (framebufferPool == null) {
            framebufferPool = FrameBufferCache.getInstance(context);
        }

        InputFrameBuffer inputFrameBuffer = new InputFrameBuffer(pip.getRenderer().getTextureId(), false);
        TextureFrameBuffer second;
        // Buffer setup and the passes that read the pip's texture and matrix run while holding the
        // pip's monitor. This serialises them with other code that locks the same item.
        synchronized (pip) {
            inputFrameBuffer.init(framebufferPool, input.getWidth(), input.getHeight());

            // A blur below 0.01 skips blurring and only maps the pip into frame space.
            if (pip.getMaskParams().blur < 0.01f) {
                second = applyTransform(inputFrameBuffer, input, pip, 1.0f, false);
            } else {
                // scale = 1 - 0.7 * blur, e.g. blur 0.5 gives 0.65 and a restoring factor of about
                // 1.54. Type 0 shrinks during placement, while other types shrink the raw texture
                // and restore it inside the center-crop transform.
                if (pip.getMaskParams().type == 0) {
                    float scale = 1.0f - pip.getMaskParams().blur * 0.7f;
                    second = applyTransform(inputFrameBuffer, input, pip, scale, false);
                    second = applyColorFilter(second, pip, 3.0f);
                    second = applyScaleFilter(second, 1.0f / scale);
                } else {
                    float scale = 1.0f - pip.getMaskParams().blur * 0.7f;
                    second = applyScaleFilter(inputFrameBuffer, scale);
                    second = applyColorFilter(second, pip, 3.0f);
                    second = applyTransform(second, input, pip, 1.0f / scale, true);
                }
            }
        }

        // input is recycled after the blend, so the caller receives a new buffer in its place.
        second = applyMaskBlend(input, second);
        input.recycle();

        return second;
    }

    /**
     * Destroys the filters and drops the pool. A later applyEffect recreates them through
     * initFilters.
     */
    public void release() {
        if (transformFilter != null) {
            transformFilter.destroy();
            transformFilter = null;
        }
        if (colorFilter != null) {
            colorFilter.destroy();
            colorFilter = null;
        }
        if (blendFilter != null) {
            blendFilter.destroy();
            blendFilter = null;
        }
        framebufferPool = null;

    }
}
