/*
 * Paints a bitmap through a mode-specific LayerRenderer onto a canvas-backed framebuffer and feeds
 * that framebuffer's texture to the shader as its second input. drawBitmapLayer keeps the
 * renderer, its reset state and the drawable across calls, and replaces each only when the layer's
 * mode or scratch value changes or a new frame is drawn; onDestroy releases all three.
 */
package app.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;

import app.filter.CanvasTextureRenderer;
import app.image.FrameBuffer;
import app.image.GlUtils;
import app.edit.model.ItemState;
import strings.StringDecoder;
import app.util.ImageUtils;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;

import v4.LayerRenderer;

public class BitmapOverlayFilter extends TwoInputFilter  {

    private ItemState layer;
    /**
     * Last layer.scratch value seen, -1 before the first draw; a change triggers renderer.reset().
     */
    private int lastLayerId = -1;

    private CanvasTextureRenderer canvasRenderer;
    private LayerRenderer renderer;
    private FrameBuffer drawable;

    private static String shaderSource = StringDecoder.decode("",
            ""
    );

    public BitmapOverlayFilter(Context context) {
        super(context, shaderSource);
    }

    private void ensureCanvasRenderer() {
        if (canvasRenderer == null || !canvasRenderer.isAvailable()) {
            canvasRenderer = new CanvasTextureRenderer(mContext);
        }
    }

    public void drawBitmapLayer(ItemState layer, final Bitmap bitmap) {
        // Stored before the checks, so the field holds the latest layer even when the call returns
        // without drawing.
        this.layer = layer;
        if (layer == null || !ImageUtils.isBitmapValid(bitmap)) {
            return;
        }

        if (this.layer.isDisabled()) {
            return;
        }

        ensureCanvasRenderer();
        if (renderer == null || renderer.getMode() != this.layer.mode) {
            if (renderer != null) {
                renderer.release();
            }
            renderer = LayerRenderer.create(mContext, layer);
        }
        if (lastLayerId != this.layer.scratch) {
            renderer.reset();
        }
        lastLayerId = this.layer.scratch;
        renderer.update(this.layer);

        canvasRenderer.setSize(mOutputWidth, mOutputHeight);
        FrameBuffer newDrawable = canvasRenderer.drawFrame(new CanvasTextureRenderer.CanvasDrawer() {
            @Override
            public void draw(Canvas canvas, Paint textureBlittingPaint) {
                // Fits the bitmap's width to the output, e.g. a 540-wide bitmap on a 1080-wide
                // output draws at scale 2; save and restore keep the scale off any later drawing.
                float scale = mOutputWidth / (float) bitmap.getWidth();
                canvas.save();
                canvas.scale(scale, scale);
                renderer.draw(bitmap, canvas);
                canvas.restore();
            }
        });
        // If drawing fails, the previous drawable and its texture stay in use.
        if (newDrawable == null) {
            return;
        }
        // The old framebuffer is released only once a new one exists.
        GlUtils.release(drawable);
        drawable = newDrawable;

        setTexture(drawable.getTextureId(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (canvasRenderer != null) {
            canvasRenderer.release();
            canvasRenderer = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (drawable != null) {
            drawable.release();
        }
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer);
        // Uses the full output rectangle and a transparent clear colour before the inherited draw.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

}
