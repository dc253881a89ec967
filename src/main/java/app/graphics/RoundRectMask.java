/*
 * Draws a rounded-rectangle mask whose proportions follow itemProps.scaleX over scaleY and whose
 * corner radius follows itemProps.corner, along with its GL matrix and a 512-pixel texture. The
 * path and the texture are rebuilt separately, each only when a key built from the ratio and
 * corner changes, tracked in lastRatio and lastTextureRatio. drawContent fits the path to the item
 * rectangle and applies the display matrix. postReleaseTexture queues the texture canvas release
 * on mPlayer.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.SizeF;

import app.gl.ImageUtils;
import app.util.BitmapCanvas;
import app.util.MatrixUtil;

import com.jalralin.instashot.videoengine.PipItem;

class RoundRectMask extends BaseMaskItem {
    /**
     * Tolerance for treating the corner as zero, the ratio as square, and a rebuild key as
     * changed.
     */
    private final float EPSILON = 0.001f;
    private BitmapCanvas maskTexture;

    private final RectF maskBounds = new RectF();
    private float lastRatio = -1f;
    private float lastTextureRatio = -1f;

    private final Path maskPath = new Path();

    private final Matrix maskMatrix = new Matrix();

    RoundRectMask(Context context, PipItem clip, int type) {
        super(context, clip, type);
    }

    /**
     * Both outputs reduce to the same number: the larger scaled size times the ratio when the
     * ratio is at most 1, or divided by it otherwise. With scaledSizes 2 and 3, a ratio of 0.5 or
     * 2 gives 1.5 on both axes.
     */
    private float[] computeRatioScale(float[] scaledSizes) {
        float sx = 1f, sy = 1f;
        float ratio = clip.getAspectRatio();
        float maxScaledSize = Math.max(scaledSizes[0], scaledSizes[1]);
        if (ratio <= 1f) {
            sx = scaledSizes[0] * ratio;
            sy = scaledSizes[1] * ratio;
        } else {
            sx = scaledSizes[0] / ratio;
            sy = scaledSizes[1] / ratio;
        }
        sx = sx / scaledSizes[0] * maxScaledSize;
        sy = sy / scaledSizes[1] * maxScaledSize;
        return new float[]{sx, sy};
    }

    private void updateRoundRectPath() {
        // The 1f factor forces float division.
        float ratio = itemProps.scaleX * 1f / itemProps.scaleY;

        // 更新矩形形状
        float newRatio = ratio;
        // The rebuild key is the ratio times the corner, except for a near-zero corner on a
        // non-square shape. With corner 0 on a square, the key is 0.
        if (itemProps.corner < EPSILON && Math.abs(ratio - 1f) > EPSILON) {
            // without corners a non-square shape keeps the plain ratio
        } else {
            newRatio = newRatio * itemProps.corner;
        }
        if (Math.abs(newRatio - lastRatio) > EPSILON) {
            lastRatio = newRatio;

            int maskSize = 512;
            SizeF fit = ImageUtils.fitSize(maskSize, maskSize, ratio);
            float size = Math.min(fit.getWidth(), fit.getHeight());
            // Corner times half the shorter fitted side, so corner 1 rounds the short side fully.
            // A 512 by 256 fit with corner 0.5 gives radius 64.
            float radius = size / 2f * itemProps.corner;

            maskPath.reset();
            // Built at the origin; updateMatrix moves its bounds centre to the item centre.
            maskPath.addRoundRect(
                    0f, 0f,
                    fit.getWidth(), fit.getHeight(),
                    radius, radius,
                    Path.Direction.CW
            );
            maskPath.computeBounds(maskBounds, true);
        }
    }

    /**
     * Scales about the item centre after the translate, so the path bounds match the item
     * rectangle exactly on each axis.
     */
    private void updateMatrix() {
        RectF rectF = getItemRectF();

        maskMatrix.reset();
        maskMatrix.postTranslate(
                rectF.centerX() - maskBounds.centerX(),
                rectF.centerY() - maskBounds.centerY()
        );
        maskMatrix.postScale(
                rectF.width() / maskBounds.width(), rectF.height() / maskBounds.height(),
                rectF.centerX(), rectF.centerY()
        );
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

        // Both entries are equal, so the GL scale is uniform.
        float[] maskRatioScale = computeRatioScale(scaledSizes);
        float sx = maskRatioScale[0];
        float sy = maskRatioScale[1];

        MatrixUtil.setIdentity(glMatrix);
        MatrixUtil.scale(glMatrix, sx, sy, 1f);
        MatrixUtil.rotate(glMatrix, rotate, 0f, 0f, -1f);
        MatrixUtil.translate(glMatrix, px, -py, 0f);
        synchronized (this) {
            System.arraycopy(glMatrix, 0, glMatrixCopy, 0, glMatrix.length);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        updateDisplayMatrix();
        // 更新路径和矩阵
        updateRoundRectPath();
        updateMatrix();

        // 绘制形状
        fillPaint.setStrokeWidth(strokeWidth);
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

    @Override
    public int getMaskType() {
        float ratio = itemProps.scaleX * 1f / itemProps.scaleY;
        float newRatio = ratio;
        // Same key rule as updateRoundRectPath but stored in lastTextureRatio, so the path and
        // texture refresh independently.
        if (itemProps.corner < EPSILON && Math.abs(ratio - 1f) > EPSILON) {
            // without corners a non-square shape keeps the plain ratio
        } else {
            newRatio = newRatio * itemProps.corner;
        }
        if (textureHolder.getTextureId() == -1 || Math.abs(newRatio - lastTextureRatio) > 0.001) {
            lastTextureRatio = newRatio;
            int maskSize = 512;
            SizeF fit = ImageUtils.fitSize(maskSize, maskSize, ratio);
            float size = Math.min(fit.getWidth(), fit.getHeight());
            float radius = size / 2f * itemProps.corner;
            // Unlike the path, this rectangle is centred in the 512 square.
            RectF rect = new RectF(
                    (maskSize - fit.getWidth()) / 2f, (maskSize - fit.getHeight()) / 2f,
                    (maskSize + fit.getWidth()) / 2f, (maskSize + fit.getHeight()) / 2f
            );
            if (maskTexture == null) {
                maskTexture = new BitmapCanvas(maskSize, maskSize);
            }
            // Clearing with CLEAR empties the reused canvas so a previous shape leaves nothing
            // behind.
            maskTexture.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskTexture.drawRoundRect(rect, radius, maskTexture.paint);
            textureHolder.update(maskTexture.getBitmap());
        }
        return textureHolder.getTextureId();
    }

    @Override
    public void postReleaseTexture() {
        // Base release runs first, then releaseTexture is posted to mPlayer. With no mPlayer, the
        // canvas is kept.
        super.postReleaseTexture();
        if (mPlayer != null) {
            mPlayer.post(this::releaseTexture);
        }
    }
}
