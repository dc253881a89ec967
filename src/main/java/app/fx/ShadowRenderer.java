/*
 * Draws a small rounded, bordered preview of an item's source texture into a corner of the output
 * frame, and moves it to the opposite top corner when the item's point comes near it. drawItem
 * drives one pass: updateSizes reads the frame sizes, applyShadow builds a size×size texture, and
 * renderToTarget composites it onto the target. applyShadow draws a zoomed copy of the source
 * through blurFilter into a pooled square, then blends it onto a Canvas-drawn white border and
 * radial-gradient circle. The mvpMatrix, tempMatrix, position and reversed fields are shared
 * between these steps, so one drawItem call must finish before the next starts.
 */
package app.fx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.opengl.GLES20;

import app.util.DimensionUtils;
import app.util.MatrixUtil;

import app.gl.FrameBufferCache;
import app.gl.GlBuffers;
import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;

import com.jalralin.graphicproc.graphicsitems.GridImageItem;

import jp.co.cyberagent.android.gpuimage.CheckerboardCompositeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.BlendFilter;

import render.effect.OffscreenRenderer;

public class ShadowRenderer {
    /**
     * Sizes in dp, turned into pixels once in initFilters and initPaints.
     */
    private final static int DEFAULT_SIZE = 110;
    private final static int BORDER_WIDTH = 4;
    private final static int CORNER_RADIUS = 7;
    private Paint strokePaint;
    private RectF strokeRect;
    private GPUImageFilter filter;
    private CheckerboardCompositeFilter blurFilter;
    private BlendFilter blendFilter;
    private int size;
    private int outputWidth;
    private int outputHeight;
    private int inputWidth;
    private int inputHeight;
    private int cornerRadius;
    private int borderWidth;
    private OffscreenRenderer offscreen;
    private Context context;
    /**
     * True while the preview sits in the right-hand corner instead of the default left one; it is
     * kept between frames, so the side only changes when the point enters the corner the preview
     * is in.
     */
    private boolean reversed;
    private float yThreshold;
    private float xThreshold;
    /**
     * Values from the item's transform matrix: indices 0 and 1 are read as a point in output
     * pixels for corner switching, and indices 2 and 3 are read as a translation for the zoomed
     * source.
     */
    private float[] position;
    private float aspectRatio;
    private float[] transformValues;
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The solid white middle stop is replaced by the render ratio in updateGradient, so the circle
     * stays opaque out to that fraction of its radius and fades to transparent at the edge.
     */
    private int[] gradientColors = new int[]{Color.WHITE, Color.WHITE, 0x00FFFFFF};
    private float[] gradientStops = new float[]{0.0f, 0.6f, 1.0f};
    private int gradientSize;
    private float gradientRatio;
    private float offsetMargin = 0.02f;
    private float scaleFactor = 1.2f;
    /**
     * Scratch matrices reused on every frame to avoid allocation; mvpMatrix is reset to identity
     * before each use.
     */
    float[] tempMatrix = new float[16];
    float[] mvpMatrix = new float[16];

    public ShadowRenderer(Context context) {
        this.context = context;
        initFilters();
    }

    /**
     * Scaling the full-screen quad by size/outputWidth and size/outputHeight makes it exactly size
     * pixels on screen; for example, 330 px on a 1080×1920 target gives 0.3056 by 0.1719.
     */
    private void renderToTarget(TextureFrameBuffer source, TextureFrameBuffer target) {
        MatrixUtil.setIdentity(mvpMatrix);
        float scaleX = size * 1.0f / outputWidth;
        float scaleY = size * 1.0f / outputHeight;
        MatrixUtil.scale(mvpMatrix,scaleX, scaleY, 1);
        updateTransform(mvpMatrix, scaleX, scaleY);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        filter.setMvpMatrix(mvpMatrix);

        // The ONE, ONE_MINUS_SRC_ALPHA blend composites the preview over the frame with
        // premultiplied alpha. Blending is switched off again so later draws on the same context
        // are not affected.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        filter.onDraw(source.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * tx and ty move the scaled quad so that it sits offsetMargin away from the left and top
     * edges. For scaleX 0.3056 and a margin of 0.02, tx = -(1 - 0.3056 - 0.04) = -0.6544; with
     * scaleY 0.1719, ty = +0.7881. Negating tx mirrors the quad to the right edge.
     */
    private void updateTransform(float[] mvpMatrix, float scaleX, float scaleY) {
        float ty;
        float tx = -(0.5f - scaleX / 2 - offsetMargin) * 2;
        ty = (0.5f - scaleY / 2 - offsetMargin) * 2;
        float x = position[0] / outputWidth;
        float y = position[1] / outputHeight;
        // 触点进入当前角落区域时切换到另一侧
        if (reversed) {
            // In the right corner, the point has to enter the right-hand strip (x above 1 -
            // xThreshold) near the top to send the preview back left. Otherwise the mirrored tx is
            // kept.
            if (x > 1.0 - xThreshold && y < yThreshold) {
                reversed = false;
            } else {
                tx = -tx;
            }
        } else {
            if (x < xThreshold && y < yThreshold) {
                reversed = true;
                tx = -tx;
            }
        }
        MatrixUtil.translate(mvpMatrix, tx, ty, 0);
    }

    private void initOffscreen() {
        // The renderer is rebuilt when it is missing or reports it is no longer usable, so the
        // texture it returns is always produced by a working instance.
        if (offscreen == null || !offscreen.isAvailable()) {
            offscreen = new OffscreenRenderer(context);
        }
    }

    private TextureFrameBuffer createShadowTexture() {
        initOffscreen();
        offscreen.setSize(size, size);
        return offscreen.render(new OffscreenRenderer.DrawCallback() {
            @Override
            public void draw(Canvas canvas, Paint bitmapPaint) {
                // The stroke is drawn first and the gradient circle over it. Both are centred in
                // the size×size canvas, and strokeRect's half-border inset keeps the whole stroke
                // inside the bitmap.
                canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, strokePaint);
                canvas.drawCircle(size / 2f, size / 2f, gradientSize / 2f, shadowPaint);
            }
        });
    }

    private TextureFrameBuffer applyShadow(TextureFrameBuffer source, GridImageItem gridItem) {
        TextureFrameBuffer blurTexture = blurTexture(source, gridItem.getRenderAlpha());

        // The render mode value is multiplied by scaleFactor and truncated to int for the circle's
        // diameter. For example, 100 becomes 120 px; updateGradient skips work when this and the
        // scale are unchanged.
        updateGradient((int) (gridItem.getRenderMode() * scaleFactor), gridItem.getRenderScale());
        TextureFrameBuffer shadowTexture = createShadowTexture();

        MatrixUtil.setIdentity(mvpMatrix);
        // Shrinking by (size - 2·border)/size fits the blurred square just inside the white
        // border. For example, (330 - 24)/330 ≈ 0.927.
        float scale = (size - borderWidth * 2) * 1.0f / size;
        MatrixUtil.scale(mvpMatrix, scale, scale, 1);
        filter.setMvpMatrix(mvpMatrix);
        filter.onOutputSizeChanged(shadowTexture.getWidth(), shadowTexture.getHeight());

        blendFilter.renderTexture(blurTexture.getTextureId(), shadowTexture, filter, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE);
        // The intermediate square goes back to the cache here; the returned shadow texture is
        // recycled by drawItem after it has been drawn.
        blurTexture.recycle();
        return shadowTexture;
    }

    private TextureFrameBuffer blurTexture(TextureFrameBuffer source, float alpha) {
        // The square excludes the border on both sides. The dp-to-pixel conversion happens once,
        // so this value is constant for the renderer's lifetime.
        int textureSize = size - borderWidth * 2;
        MatrixUtil.fitAspect(1, aspectRatio, true, tempMatrix);
        MatrixUtil.translate(tempMatrix, position[2], position[3], 0);
        // The zoom grows with the source's shorter side, scaleFactor and the render alpha. For
        // example, a 1080×1920 source with alpha 1 and a 306 px square gives 1080·1.2/306 ≈ 4.24,
        // enlarging the drawn quad about four times.
        float scale = Math.min(source.getWidth(), source.getHeight()) * scaleFactor * alpha / textureSize;
        MatrixUtil.scale(tempMatrix, scale, scale, 1);

        blurFilter.onOutputSizeChanged(textureSize, textureSize);
        blurFilter.setShowRatio(aspectRatio);
        GLES20.glViewport(0, 0, textureSize, textureSize);
        blurFilter.setMvpMatrix(tempMatrix);
        TextureFrameBuffer blurTexture = FrameBufferCache.getInstance(context).get2(textureSize, textureSize);
        // The pooled buffer may hold an earlier frame, so it is cleared before drawing.
        GlUtils.clearFramebufferDefault(blurTexture);
        blurFilter.setCountUniform(30);
        blurFilter.onDraw(source.getTextureId(), GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        return blurTexture;
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        cornerRadius = DimensionUtils.dpToPx(context, CORNER_RADIUS);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(Color.WHITE);
        // Insetting by half the stroke width keeps the full border inside the size×size bitmap,
        // because Android strokes are centred on the path.
        strokeRect = new RectF(borderWidth / 2f, borderWidth / 2f, size - borderWidth / 2f,
                size - borderWidth / 2f);
    }

    private void initFilters() {
        filter = new GPUImageFilter(context);
        filter.init();
        blurFilter = new CheckerboardCompositeFilter(context);
        blurFilter.init();
        blendFilter = new BlendFilter(context);
        // size and borderWidth must be set before initPaints, which builds strokeRect and the
        // stroke width from them.
        size = DimensionUtils.dpToPx(context, DEFAULT_SIZE);
        borderWidth = DimensionUtils.dpToPx(context, BORDER_WIDTH);
        initPaints();
    }

    private void updateSizes(TextureFrameBuffer source, TextureFrameBuffer target) {
        outputWidth = target.getWidth();
        outputHeight = target.getHeight();
        inputWidth = source.getWidth();
        inputHeight = source.getHeight();
        aspectRatio = inputWidth * 1.0f / inputHeight;
        // Each threshold is the preview's share of the output dimension plus the margin. For
        // example, 330/1080 + 0.02 ≈ 0.326, so the corner region matches the preview's own
        // footprint.
        yThreshold = size * 1.0f / outputHeight + offsetMargin;
        xThreshold = size * 1.0f / outputWidth + offsetMargin;
    }

    public void drawItem(GridImageItem item, TextureFrameBuffer texture,
            TextureFrameBuffer renderTexture) {
        // An item without a transform matrix is skipped entirely, and no GL state is touched.
        position = item.getTransformMatrix();
        if (position == null) {
            return;
        }
        updateSizes(texture, renderTexture);

        transformValues = item.getRenderMatrix();
        TextureFrameBuffer shadowTexture = applyShadow(texture, item);
        renderToTarget(shadowTexture, renderTexture);
        shadowTexture.recycle();
    }

    /**
     * The parameter size is the circle's diameter; this.size is the canvas size used for the
     * centre. The stops become 0, ratio and 1, so a ratio between 0 and 1 keeps them ascending.
     */
    public void updateGradient(int size, float ratio) {
        if (gradientSize == size && gradientRatio == ratio) {
            return;
        }
        gradientSize = size;
        gradientRatio = ratio;
        gradientStops[1] = ratio;
        RadialGradient radialGradient =
                new RadialGradient(this.size / 2f, this.size / 2f, gradientSize / 2f, gradientColors,
                        gradientStops, Shader.TileMode.CLAMP);
        shadowPaint.setShader(radialGradient);
    }
}
