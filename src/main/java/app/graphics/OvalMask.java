/*
 * Draws a mask outline built from a fixed vector path over a picture-in-picture clip on a Canvas,
 * and supplies the matching GL matrix and texture. The path's bounds are measured once in the
 * constructor. updateMatrix fits those bounds to the item rectangle, and drawContent chains that
 * fit with the display matrix before drawing. updateGlMatrix recomputes the item bounds at a fixed
 * 1.4441417 ratio and builds the GL matrix, while getMaskType decodes the texture drawable on
 * first use.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.SizeF;

import app.gl.ImageUtils;
import app.util.MatrixUtil;

import androidx.core.graphics.PathParser;

import app.image.BitmapDecoder;

import com.jalralin.instashot.videoengine.PipItem;

class OvalMask extends BaseMaskItem {
    private final String maskName = "OvalMask";
    private final RectF bounds2 = new RectF();
    private final String textureName = "icon_mask_texture_oval";
    /**
     * Parsed once per instance. computeBounds in the constructor runs only for a non-null path;
     * otherwise bounds2 stays empty.
     */
    private final Path maskPath = PathParser
            .createPathFromPathData("M358,371.862L358,372L172,372L172,371.862C76.386,368.093 0,287.441 0,188.5C0,89.559 76.386,8.907 172,5.138L172,5L358,5L358,5.138C453.615,8.907 530,89.559 530,188.5C530,287.441 453.615,368.093 358,371.862Z");

    private final Matrix maskMatrix = new Matrix();

    OvalMask(Context context, PipItem clip) {
        super(context, clip, 5);

        if (maskPath != null) {
            maskPath.computeBounds(bounds2, true);
        }
    }

    /**
     * Moves the path's bounds centre onto the item rectangle centre, then scales about that centre
     * so the bounds fill the rectangle on each axis. For example, an item 265 wide over bounds 530
     * wide gives newScaleX 0.5. The matrix is reset on every call.
     */
    private void updateMatrix() {
        RectF rectF = getItemRectF();
        float newScaleX = rectF.width() / bounds2.width();
        float newScaleY = rectF.height() / bounds2.height();

        maskMatrix.reset();
        maskMatrix.postTranslate(
                rectF.centerX() - bounds2.centerX(),
                rectF.centerY() - bounds2.centerY()
        );
        maskMatrix.postScale(newScaleX, newScaleY,
                rectF.centerX(), rectF.centerY());
    }

    /**
     * Reads the clip corners: indices 0/1 are top-left, 4/5 are bottom-right and 8/9 are the
     * centre, the same layout written to itemPoints below. It passes the content size to
     * adjustSizeToRatio with the fixed ratio and centres the result on the content centre.
     */
    @Override
    void updateBounds() {
        clip.computeCornerPoints(contentPoints);
        SizeF newSize = ImageUtils.adjustSizeToRatio(
                new SizeF(contentPoints[4] - contentPoints[0], contentPoints[5] - contentPoints[1]), 1.4441417f);
        boundsF.set(
                contentPoints[8] - newSize.getWidth() / 2f, contentPoints[9] - newSize.getHeight() / 2f,
                contentPoints[8] + newSize.getWidth() / 2f, contentPoints[9] + newSize.getHeight() / 2f
        );
        // Stored clockwise from top-left, then the centre, so indices 0,1 and 4,5 are opposite
        // corners.
        itemPoints[0] = boundsF.left;
        itemPoints[1] = boundsF.top;
        itemPoints[2] = boundsF.right;
        itemPoints[3] = boundsF.top;
        itemPoints[4] = boundsF.right;
        itemPoints[5] = boundsF.bottom;
        itemPoints[6] = boundsF.left;
        itemPoints[7] = boundsF.bottom;
        itemPoints[8] = boundsF.centerX();
        itemPoints[9] = boundsF.centerY();
    }

    @Override
    void updateGlMatrix() {
        // Runs first so the item points are current before offsets and sizes are read.
        updateBounds();
        clip.computeCornerPoints(contentPoints);
        float maxSize = Math.max(contentPoints[4] - contentPoints[0], contentPoints[5] - contentPoints[1]);
        float rotate = getScaledWidth();
        float[] scaledSizes = getScaledSizes();

        float[] offsets = getCenterOffset();
        // Converts pixel offsets into units of half the larger content side: an offset of 100 with
        // maxSize 1000 becomes 0.2.
        float px = offsets[0] * 2f / maxSize;
        float py = offsets[1] * 2f / maxSize;

        float sx = 1f, sy = 1f;
        float ratio = clip.getAspectRatio();
        // Portrait or square clips scale both axes by the ratio, so 0.5 halves them. Clips wider
        // than the fixed ratio scale by the fixed ratio over the clip ratio, so ratio 2 gives
        // about 0.72. Ratios in between keep the scaled sizes.
        if (ratio <= 1f) {
            sx = scaledSizes[0] * ratio;
            sy = scaledSizes[1] * ratio;
        } else {
            if (ratio > 1.4441417f) {
                sx = scaledSizes[0] / ratio * 1.4441417f;
                sy = scaledSizes[1] / ratio * 1.4441417f;
            } else {
                sx = scaledSizes[0];
                sy = scaledSizes[1];
            }
        }
        MatrixUtil.setIdentity(glMatrix);
        MatrixUtil.scale(glMatrix, sx, sy, 1f);
        MatrixUtil.rotate(glMatrix, rotate, 0f, 0f, -1f);
        MatrixUtil.translate(glMatrix, px, -py, 0f);
        // Copied under the object lock, so a reader holding the same lock never sees a
        // half-written matrix.
        synchronized (this) {
            System.arraycopy(glMatrix, 0, glMatrixCopy, 0, glMatrix.length);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        updateDisplayMatrix();
        updateMatrix();

        fillPaint.setStrokeWidth(strokeWidth);
        // Must follow updateMatrix, which resets maskMatrix, so the display transform is applied
        // after the item-space fit.
        maskMatrix.postConcat(displayMatrix);
        maskPath.transform(maskMatrix, outlinePath);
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

    /**
     * Decodes the drawable only while the holder has no texture (id -1). A failed decode returns
     * -1 and is retried on the next call.
     */
    @Override
    public int getMaskType() {
        if (textureHolder.getTextureId() == -1) {
            BitmapDecoder bitmapDecoder = new BitmapDecoder(context);
            Bitmap bitmap = bitmapDecoder.load(context, ImageUtils.drawableUri(context, textureName));
            if (!app.util.ImageUtils.isBitmapValid(bitmap)) {
                return -1;
            }
            textureHolder.update(bitmap);
        }
        return textureHolder.getTextureId();
    }
}
