/*
 * Renders an item's mask effect from a bitmap into an offscreen texture, then composites the
 * filter's input over that mask on the GPU. updateMask drives the CPU side. It picks or reuses an
 * EffectRenderer matching the item's mode and resets it when the item's scratch value changes. It
 * then draws the bitmap scaled to the output width and installs the result as the second input
 * texture. onDraw then runs the two-input shader into this filter's own framebuffer, and one mask
 * frame is held at a time, freed on replacement or destroy.
 */
package app.filter.blend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;

import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;

import app.util.ImageUtils;

import brush.EffectRenderer;

import app.edit.model.ItemState;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;

import render.effect.OffscreenRenderer;

public class MaskBlendFilter extends TwoInputFilter {

    /**
     * Source-over with premultiplied alpha: the mask shows only where the input is transparent.
     * With input alpha 0.25, the mask contributes 0.75 of its colour and the input is added
     * unscaled.
     */
    private static String fragmentShader = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 srcColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 texture2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = texture2 *(1.0 - srcColor.a ) + srcColor;\n" +
            "}";


    private OffscreenRenderer canvasRenderer;
    private EffectRenderer maskRenderer;
    private ItemState layer;
    private TextureFrameBuffer maskResult;
    /**
     * Starts at -1, so the first update resets the renderer unless the item's scratch value is
     * also -1.
     */
    private int lastLayerId = -1;

    public MaskBlendFilter(Context context) {
        super(context, fragmentShader);
    }


    private void initCanvasRenderer() {
        if (canvasRenderer == null || !canvasRenderer.isAvailable()) {
            canvasRenderer = new OffscreenRenderer(mContext);
        }
    }

    public void updateMask(final ItemState layer, final Bitmap bitmap) {
        // The item is stored before the validity checks, so even a call that returns early
        // replaces the remembered item.
        this.layer = layer;

        if (layer == null || !ImageUtils.isBitmapValid(bitmap)) {
            return;
        }

        if (this.layer.isDisabled()) {
            return;
        }

        initCanvasRenderer();

        // The renderer is replaced only when its type no longer matches the item's mode; otherwise
        // its drawing state carries over between updates.
        if (maskRenderer == null || maskRenderer.getType() != this.layer.mode) {
            if (maskRenderer != null) {
                maskRenderer.release();
            }
            maskRenderer = EffectRenderer.create(mContext, layer);
        }

        if (lastLayerId != this.layer.scratch) {
            // 重新开始画
            // reset当前滤镜
            maskRenderer.reset();
        }

        this.lastLayerId = this.layer.scratch;
        maskRenderer.setSettings(this.layer);

        // The offscreen canvas takes the output size, so the mask texture has the same dimensions
        // as the filter's output.
        canvasRenderer.setSize(mOutputWidth, mOutputHeight);

        // Frees the previous mask frame once a new one is rendered, so only one is kept afterwards.
        TextureFrameBuffer newResult = canvasRenderer.render(new OffscreenRenderer.DrawCallback() {
            @Override
            public void draw(Canvas canvas, Paint mPaint) {
                // A single factor for both axes fits the bitmap to the output width, and its
                // height follows its own aspect ratio. For example, a 540-wide bitmap on a
                // 1080-wide output scales by 2.
                float scale = (float) mOutputWidth / bitmap.getWidth();
                canvas.save();
                canvas.scale(scale, scale);
                maskRenderer.render(bitmap, canvas);
                canvas.restore();
            }
        });

        // A failed render keeps the previous mask texture in place rather than dropping it.
        if (newResult == null) {
            return;
        }
        GlUtils.recycleFrame(maskResult);
        maskResult = newResult;
        setTexture(maskResult.getTextureId(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (canvasRenderer != null) {
            canvasRenderer.release();
            canvasRenderer = null;
        }

        if (maskRenderer != null) {
            maskRenderer.release();
            maskRenderer = null;
        }

        if (maskResult != null) {
            maskResult.recycle();
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Binds this filter's own frame and a full output viewport before the base draw, with
        // transparent black as the clear colour.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);

        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
