/*
 * Draws a horizontal band mask whose thickness follows the clip's aspect ratio, and produces the
 * matching GL matrix and bitmap texture. drawContent rebuilds the band path when the ratio
 * changes, fits it to the item, stretches it horizontally using computeScale, and intersects it
 * with clipPath. When nothing is left, it draws a line instead, which clipEdgeToBounds extends
 * across the view. getMaskType renders the band into a reusable square BitmapCanvas, and
 * postReleaseTexture queues that canvas's release on mPlayer.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.SizeF;

import app.gl.ImageUtils;
import app.util.BitmapCanvas;
import app.util.MatrixUtil;

import com.jalralin.instashot.videoengine.PipItem;

import app.geometry.LineSegment;

class RatioRectMask extends BaseMaskItem {
    /**
     * Static scratch rectangle reused by every instance in clipEdgeToBounds.
     */
    private static final RectF sTmpRect = new RectF();

    private BitmapCanvas maskTexture;

    private final RectF maskBounds = new RectF();
    private final float[] srcPoints = new float[4];
    private final float[] dstPoints = new float[4];
    /**
     * Starting at -1 forces the first build in updateRectPath and getMaskType for any positive
     * ratio.
     */
    private float lastRatio = -1f;
    private float lastTextureRatio = -1f;

    private final Path maskPath = new Path();
    private final Path clipPath2 = new Path();

    private final Matrix maskMatrix = new Matrix();

    RatioRectMask(Context context, PipItem clip, int type) {
        super(context, clip, type);
    }

    /**
     * Returns twice the larger of diagonal/width and diagonal/height of the content box. A 3 by 4
     * box has diagonal 5, so the result is max(5/3, 5/4) * 2, about 3.33.
     */
    private float computeScale() {
        float width = contentPoints[4] - contentPoints[0];
        float height = contentPoints[5] - contentPoints[1];
        float diagonal = (float) Math.sqrt(width * width + height * height);
        return Math.max(diagonal / width, diagonal / height) * 2f;
    }

    /**
     * Sides of a rectangle anchored at the origin with the width and height of bounds, ordered
     * top, right, bottom, left.
     */
    private LineSegment[] rectEdges() {
        float width = bounds.width();
        float height = bounds.height();

        PointF point1 = new PointF(0f, 0f);
        PointF point2 = new PointF(width, 0f);
        PointF point3 = new PointF(width, height);
        PointF point4 = new PointF(0f, height);

        LineSegment line1 = new LineSegment(point1, point2);
        LineSegment line2 = new LineSegment(point2, point3);
        LineSegment line3 = new LineSegment(point3, point4);
        LineSegment line4 = new LineSegment(point4, point1);
        return new LineSegment[]{line1, line2, line3, line4};
    }

    // Extends the edge across the view by joining its crossings with the view's sides.
    private void clipEdgeToBounds(LineSegment edge) {
        // A segment with length defines a line to intersect. Each side crossed inside bounds grown
        // by 100 on every side adds a point: the first starts the path and later ones extend it.
        if (edge.hasLength()) {
            outlinePath.reset();
            sTmpRect.set(bounds);
            sTmpRect.inset(-100f, -100f);
            for (LineSegment line : rectEdges()) {
                PointF point = line.intersectLine(edge);
                if (point != null && sTmpRect.contains(point.x, point.y)) {
                    if (outlinePath.isEmpty()) {
                        outlinePath.moveTo(point.x, point.y);
                    } else {
                        outlinePath.lineTo(point.x, point.y);
                    }
                }
            }
        } else {
            // A zero-length edge has no direction, so the stored fallback path is only mapped
            // through maskMatrix.
            clipPath2.transform(maskMatrix, outlinePath);
        }
    }

    /**
     * Used when the band misses clipPath entirely. The first time, it records a horizontal segment
     * across the middle of the layout, and later calls reuse it. The segment is mapped through
     * maskMatrix, which already includes the display matrix, and is then extended to the view
     * edges.
     */
    private void drawFallbackLine() {
        if (clipPath2.isEmpty()) {
            srcPoints[0] = 0f;
            srcPoints[1] = clip.getLayoutHeight() / 2f;
            srcPoints[2] = clip.getLayoutWidth();
            srcPoints[3] = clip.getLayoutHeight() / 2f;

            clipPath2.reset();
            clipPath2.moveTo(srcPoints[0], srcPoints[1]);
            clipPath2.lineTo(srcPoints[2], srcPoints[3]);
        }

        maskMatrix.mapPoints(dstPoints, srcPoints);
        LineSegment edge = new LineSegment(
                new PointF(dstPoints[0], dstPoints[1]),
                new PointF(dstPoints[2], dstPoints[3])
        );
        clipEdgeToBounds(edge);
    }

    private void updateRectPath() {
        float ratio = clip.getAspectRatio();
        // Rebuilds only when the ratio moves by more than 0.001.
        if (Math.abs(ratio - lastRatio) > 0.001) {
            lastRatio = ratio;
            SizeF fit = ImageUtils.fitSize(clip.getLayoutWidth(), clip.getLayoutHeight(), ratio);
            // The band spans the full layout width, is as tall as the shorter fitted side, and is
            // centred vertically.
            float size = Math.min(fit.getWidth(), fit.getHeight());

            maskPath.reset();
            maskPath.addRect(
                    0f, (clip.getLayoutHeight() - size) / 2f,
                    clip.getLayoutWidth(), (clip.getLayoutHeight() + size) / 2f,
                    Path.Direction.CW
            );
            maskPath.computeBounds(maskBounds, true);
        }
    }

    /**
     * Fits the band to the item with its width doubled. It then stretches X again by computeScale
     * over the smaller scaled size, divided by the clip scale, about the layout centre, so the
     * band's length follows the content diagonal rather than the item width.
     */
    private void updateMatrix() {
        RectF rectF = getItemRectF();
        float scaleX = rectF.width() * 2f / maskBounds.width();
        float scaleY = rectF.height() / maskBounds.height();

        maskMatrix.reset();
        maskMatrix.postTranslate(
                rectF.centerX() - maskBounds.centerX(),
                rectF.centerY() - maskBounds.centerY()
        );
        maskMatrix.postScale(scaleX, scaleY, rectF.centerX(), rectF.centerY());

        float[] scaledSizes = getScaledSizes();
        float maskScaledSize = Math.min(scaledSizes[0], scaledSizes[1]);
        float newScale = computeScale() / maskScaledSize;
        maskMatrix.postScale(newScale / (float) clip.getScale(), 1f,
                clip.getLayoutWidth() / 2f, clip.getLayoutHeight() / 2f);
    }

    private void releaseTexture() {
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
    }

    @Override
    void updateGlMatrix() {
        updateBounds();
        clip.computeCornerPoints(contentPoints);
        float maxSize = Math.max(contentPoints[4] - contentPoints[0], contentPoints[5] - contentPoints[1]);
        float rotate = getScaledWidth();
        float[] scaledSizes = getScaledSizes();

        float[] offsets = getCenterOffset();
        float px = offsets[0] * 2f / maxSize;
        float py = offsets[1] * 2f / maxSize;

        float sx = 1f, sy = 1f;
        float ratio = clip.getAspectRatio();
        // Only X depends on the ratio: it is multiplied for portrait or square clips and divided
        // for wider ones. Y keeps the scaled height.
        if (ratio <= 1f) {
            sx = scaledSizes[0] * ratio;
            sy = scaledSizes[1];
        } else {
            sx = scaledSizes[0] / ratio;
            sy = scaledSizes[1];
        }
        // Mirrors the horizontal stretch in updateMatrix and is applied to X only.
        float scale = computeScale() / Math.min(scaledSizes[0], scaledSizes[1]);
        MatrixUtil.setIdentity(glMatrix);
        MatrixUtil.scale(glMatrix, sx * scale, sy, 1f);
        MatrixUtil.rotate(glMatrix, rotate, 0f, 0f, -1f);
        MatrixUtil.translate(glMatrix, px, -py, 0f);
        synchronized (this) {
            System.arraycopy(glMatrix, 0, glMatrixCopy, 0, glMatrix.length);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        updateDisplayMatrix();
        updateRectPath();
        updateMatrix();

        fillPaint.setStrokeWidth(strokeWidth);
        maskMatrix.postConcat(displayMatrix);
        maskPath.transform(maskMatrix, outlinePath);
        // Trims the band to clipPath. The result is empty when the band lies outside it.
        outlinePath.op(clipPath, Path.Op.INTERSECT);
        if (outlinePath.isEmpty()) {
            drawFallbackLine();
        }
        canvas.drawPath(outlinePath, fillPaint);
    }

    @Override
    public float[] getControlPoints(float delta) {
        refreshPoints();
        float[] scaledSizes = getItemSizes();
        boundsF.set(itemPoints[0], itemPoints[1], itemPoints[4], itemPoints[5]);
        boundsF.inset(-delta / scaledSizes[0], -delta / scaledSizes[1]);
        return new float[]{
                boundsF.left, boundsF.top,
                boundsF.right, boundsF.top,
                boundsF.right, boundsF.bottom,
                boundsF.left, boundsF.bottom,
                boundsF.centerX(), boundsF.centerY(),
        };
    }

    @Override
    public int getMaskType() {
        float ratio = clip.getAspectRatio();
        // Redraws when there is no texture or the ratio changed by more than 0.001. The canvas is
        // created once and cleared with CLEAR before each redraw, so the previous band leaves no
        // pixels.
        if (textureHolder.getTextureId() == -1 || Math.abs(ratio - lastTextureRatio) > 0.001) {
            lastTextureRatio = ratio;
            // A square whose side is the larger layout side, so a 1080 by 1920 layout gives 1920.
            int maskSize = Math.max(clip.getLayoutWidth(), clip.getLayoutHeight());
            SizeF fit = ImageUtils.fitSize(maskSize, maskSize, ratio);
            float size = Math.min(fit.getWidth(), fit.getHeight());
            RectF rect = new RectF(
                    0f, (maskSize - size) / 2f,
                    maskSize, (maskSize + size) / 2f
            );
            if (maskTexture == null) {
                maskTexture = new BitmapCanvas(maskSize, maskSize);
            }
            maskTexture.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskTexture.drawRect(rect, maskTexture.paint);
            textureHolder.update(maskTexture.getBitmap());
        }
        return textureHolder.getTextureId();
    }

    /**
     * Releases the base resources first, then posts releaseTexture to mPlayer so the BitmapCanvas
     * is freed later on that queue. With no mPlayer, the canvas is kept.
     */
    @Override
    public void postReleaseTexture() {
        super.postReleaseTexture();
        if (mPlayer != null) {
            mPlayer.post(this::releaseTexture);
        }
    }
}
