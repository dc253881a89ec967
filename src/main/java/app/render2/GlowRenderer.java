/*
 * Draws a square inset onto the target: a white rounded-square ring with a radial-gradient disk,
 * holding the source as seen through a mask filter, placed in a top corner. drawGlowEffect reads
 * the item's transform, updateSizes caches sizes and corner limits, drawGlow renders the masked
 * source into a pooled square buffer and blends it into a canvas-drawn ring texture, and
 * renderToFramebuffer shrinks that texture into a corner of the target. The inset moves to the
 * opposite corner when the item's position enters the current corner zone. Every method issues GL
 * calls, so they must run on the thread owning the GL context, and the filters are created in the
 * constructor.
 */
package app.render2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.opengl.GLES20;

import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;

import app.filter.CanvasTextureRenderer;
import app.image.FrameBuffer;
import app.image.GlUtils;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.util.DensityUtils;
import app.util.MatrixUtils;

import jp.co.cyberagent.android.gpuimage.CheckerboardCompositeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.FilterFrameRenderer;

public class GlowRenderer {
    /**
     * These three dp values are converted to pixels once in initFilters and set size, strokeWidth
     * and cornerRadius.
     */
    private static int baseSize = 110;
    private static int borderWidth = 4; // 绘制宽度
    private static int paddingDp = 7;
    private CheckerboardCompositeFilter maskFilter;
    private GPUImageFilter filter;
    private FilterFrameRenderer compositor;

    private int targetWidth, targetHeight;
    private int srcWidth, srcHeight;

    private float aspect;
    private float limitLow;
    private float limitHigh;
    private int size;

    private CanvasTextureRenderer drawCache;
    private Paint ringPaint;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeWidth;

    private RectF ringBounds;
    private int cornerRadius;
    private int[] gradientColors = new int[]{Color.WHITE, Color.WHITE, 0x00FFFFFF};
    private float[] gradientPositions = new float[]{0f, 0.6f, 1f};
    private int innerSize;

    /**
     * margin is a fraction of the target size: it is both the gap between the inset and the target
     * edge and the extra width of the corner trigger zone.
     */
    private float gradientStop, margin = 0.02f;
    private float scaleFactor = 1.2f;

    /**
     * false places the inset on the left, true on the right; it starts false and is flipped only
     * by updateOffset.
     */
    private boolean movingRight;

    float[] scratchMatrix = new float[16];    //矩阵
    float[] mvpMatrix = new float[16];    //矩阵
    private float[] position, anchor;
    private Context context;

    public GlowRenderer(Context context) {
        this.context = context;
        initFilters();
    }

    /**
     * Scales the full-screen quad to the inset's share of the target, positions it, then blends
     * with ONE, ONE_MINUS_SRC_ALPHA over the existing target contents; blending is disabled
     * afterwards so later draws are unaffected.
     */
    private void renderToFramebuffer(FrameBuffer source, FrameBuffer target) {
        MatrixUtils.setIdentity(mvpMatrix); //重置矩阵
        float scaleX = size * 1.0f / targetWidth;
        float scaleY = size * 1.0f / targetHeight;
        MatrixUtils.scale(mvpMatrix, scaleX, scaleY, 1);
        updateOffset(mvpMatrix, scaleX, scaleY);

        // 绑定到帧缓冲区 target
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
        GLES20.glViewport(0, 0, targetWidth, targetHeight);
        filter.setMvpMatrix(mvpMatrix);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // 输入的纹理 source
        filter.onDraw(source.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }


    /**
     * The offset puts the quad at the edge minus margin: with scaleX 0.3, offsetX = -(0.5 - 0.15 -
     * 0.02) * 2 = -0.66, so the quad spans -0.96 to -0.36, leaving 0.04 clip units, which is 2% of
     * the width. A switch takes effect in the same frame it is detected.
     */
    private void updateOffset(float[] matrix, float scaleX, float scaleY) {
        float offsetX = -(0.5f - scaleX / 2 - margin) * 2;
        float offsetY = (0.5f - scaleY / 2 - margin) * 2;
        // position[0] and position[1] are treated as pixel coordinates in the target, so these are
        // 0..1 fractions of its width and height.
        float ratioX = position[0] / targetWidth;
        float ratioY = position[1] / targetHeight;

        if (movingRight) {
            if (ratioX > 1.0 - limitLow && ratioY < limitHigh) {
                movingRight = false;
            } else {
                offsetX = -offsetX;
            }
        } else {
            if (ratioX < limitLow && ratioY < limitHigh) {
                movingRight = true;
                offsetX = -offsetX;
            }
        }
        MatrixUtils.translate(matrix, offsetX, offsetY, 0);
    }


    /**
     * A new CanvasTextureRenderer is made when none exists yet or the current one reports it is
     * not available.
     */
    private void ensureCache() {
        if (drawCache == null || !drawCache.isAvailable())
            drawCache = new CanvasTextureRenderer(context);
    }

    /**
     * Relies on setGradient having set fillPaint's shader first, which drawGlow does; the ring is
     * drawn before the disk, so the disk paints over any overlap.
     */
    private FrameBuffer drawRingBitmap() {
        ensureCache();
        drawCache.setSize(size, size);
        return drawCache.drawFrame((canvas, paint) -> {
            canvas.drawRoundRect(ringBounds, cornerRadius, cornerRadius, ringPaint);
            canvas.drawCircle(size / 2f, size / 2f, innerSize / 2f, fillPaint);
        });
    }

    /**
     * Order matters: the masked source is rendered first, then the ring texture is drawn, then the
     * mask is drawn into it scaled by (size - 2 * stroke) / size so it sits inside the ring, for
     * example 280/300 ≈ 0.93. The mask buffer is released here; the returned buffer is released by
     * the caller.
     */
    private FrameBuffer drawGlow(FrameBuffer source, ShapeGraphicItem currentItem) {
        FrameBuffer alphaBuffer = renderBlurredMask(source, currentItem.getScaleLimit());
        setGradient((int) (currentItem.getTextureSize() * scaleFactor), currentItem.getMinScale());
        FrameBuffer bitmapBuffer = drawRingBitmap();

        MatrixUtils.setIdentity(mvpMatrix);
        float scale = (size - strokeWidth * 2) * 1.0f / size;
        MatrixUtils.scale(mvpMatrix, scale, scale, 1);

        filter.setMvpMatrix(mvpMatrix);
        filter.onOutputSizeChanged(bitmapBuffer.getWidth(), bitmapBuffer.getHeight());

        compositor.drawBlend(alphaBuffer.getTextureId(), bitmapBuffer, filter,
                GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE);
        alphaBuffer.release();

        return bitmapBuffer;
    }

    /**
     * Renders into a square of size minus both strokes, taken from LruTextureCache, with the quad
     * fitted to the source aspect and shifted by position[2] and position[3]. The zoom is 1.2 *
     * min(source side) * contentScale / blurWidth: for min side 1000, contentScale 0.5 and
     * blurWidth 280, about 2.14.
     */
    private FrameBuffer renderBlurredMask(FrameBuffer source, float contentScale) {
        int blurWidth = size - strokeWidth * 2, blurHeight = blurWidth;
        MatrixUtils.scaleToFit(1.0f, aspect, true, scratchMatrix);
        MatrixUtils.translate(scratchMatrix, position[2], position[3], 0);

        float scale = scaleFactor * Math.min(source.getWidth(), source.getHeight()) * contentScale / blurWidth;
        MatrixUtils.scale(scratchMatrix, scale, scale, 1);
        maskFilter.onOutputSizeChanged(blurWidth, blurHeight);
        maskFilter.setShowRatio(aspect);
        GLES20.glViewport(0, 0, blurWidth, blurHeight);
        maskFilter.setMvpMatrix(scratchMatrix);
        FrameBuffer tempAlphaBuffer = LruTextureCache.getInstance(this.context).get2(blurWidth, blurHeight);
        GlUtils.clearDefault(tempAlphaBuffer);
        maskFilter.setCountUniform(30);
        maskFilter.onDraw(source.getTextureId(), QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

        return tempAlphaBuffer;
    }

    private void initPaints() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        cornerRadius = DensityUtils.dpToPx(context, paddingDp);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.WHITE);

        // A stroke straddles its path, so the bounds are inset by half the stroke to keep the
        // whole ring inside the size x size bitmap.
        ringBounds = new RectF(strokeWidth / 2.f, strokeWidth / 2.f, size - strokeWidth / 2.f, size - strokeWidth / 2.f);
    }

    private void initFilters() {
        filter = new GPUImageFilter(context);
        filter.init();

        maskFilter = new CheckerboardCompositeFilter(context);
        maskFilter.init();

        compositor = new FilterFrameRenderer(context);

        size = DensityUtils.dpToPx(context, baseSize);
        strokeWidth = DensityUtils.dpToPx(context, borderWidth);
        initPaints();

    }
    private void updateSizes(FrameBuffer sourceBuffer, FrameBuffer targetBuffer) {
        targetWidth = targetBuffer.getWidth();
        targetHeight = targetBuffer.getHeight();
        srcWidth = sourceBuffer.getWidth();
        srcHeight = sourceBuffer.getHeight();
        // The limits are the inset's fraction of each target side plus the margin: size 300 on a
        // 2000 pixel high target gives limitHigh = 0.15 + 0.02 = 0.17.
        aspect = srcWidth * 1.0f / srcHeight;
        limitHigh = (size * 1.0f / targetHeight) + margin;
        limitLow = (size * 1.0f / targetWidth) + margin;
    }

    /**
     * Draws nothing when the item has no transform; the glow buffer is released once it has been
     * placed onto the target.
     */
    public void drawGlowEffect(ShapeGraphicItem currentItem, FrameBuffer sourceBuffer, FrameBuffer targetBuffer) {

        position = currentItem.getTransformMatrix();
        if (position == null) return;

        updateSizes(sourceBuffer, targetBuffer);
        anchor = currentItem.getRotationMatrix();

        FrameBuffer glowBuffer = drawGlow(sourceBuffer, currentItem);
        renderToFramebuffer(glowBuffer, targetBuffer);

        glowBuffer.release();
    }

    /**
     * Skips rebuilding the shader when both values are unchanged, so per-frame calls with the same
     * item cost nothing. gradientPositions is shared and edited in place, so its middle stop
     * always equals the last gradientStop.
     */
    public void setGradient(int innerSize, float gradientStop) {
        if (this.innerSize == innerSize && this.gradientStop == gradientStop)
            return;

        this.innerSize = innerSize;
        this.gradientStop = gradientStop;
        gradientPositions[1] = gradientStop;

        RadialGradient gradient = new RadialGradient(
                size / 2f,
                size / 2f,
                this.innerSize / 2f,
                gradientColors,
                gradientPositions,
                Shader.TileMode.CLAMP
        );
        fillPaint.setShader(gradient);
    }

}
