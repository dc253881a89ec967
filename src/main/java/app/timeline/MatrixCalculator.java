/*
 * Builds matrices that fit an image into a fixed box with center-crop scaling, then shift it left
 * by a fractional time offset and, for rect-placed results, move it to the rect and stretch x by
 * CellStyle.scale. Every method resets and returns the one shared Matrix, so each result is valid
 * only until the next call.
 */
package app.timeline;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.timeline.cell2.CellStyle;
import com.jalralin.track.TrackDimens;

public class MatrixCalculator {

    private final Matrix matrix = new Matrix();

    public Matrix computeFitMatrix(int maxWidth, int maxHeight, int realWidth, int realHeight) {
        float scaleWidth;
        float scaleHeight;
        matrix.reset();
        // Equal sizes leave the identity matrix.
        if (realWidth != maxWidth || realHeight != maxHeight) {
            float scale;
            float tx, ty;
            // Cross-multiplying compares aspect ratios without division; the wider source fills
            // the height and overflows sideways. E.g. box 100x50 with image 200x50: 10000 > 5000,
            // so scale 1 and tx = (100 - 200) / 2 = -50.
            if (realWidth * maxHeight > maxWidth * realHeight) {
                scale = (float) maxHeight / (float) realHeight;
                tx = (maxWidth - scale * realWidth) * 0.5F;
                ty = 0.0F;
            } else {
                scale = (float) maxWidth / (float) realWidth;
                tx = 0.0F;
                ty = (maxHeight - scale * realHeight) * 0.5F;
            }
            scaleWidth = scale;
            scaleHeight = scale;
            matrix.postScale(scaleWidth, scaleHeight);
            // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel;
            // negative ones truncate toward zero, e.g. -50 + 0.5 gives -49.
            float dx = tx + 0.5F;
            float dy = ty + 0.5F;
            matrix.postTranslate((int) dx, (int) dy);
        }
        return matrix;
    }

    public Matrix computeBitmapMatrix(Bitmap bitmap, RectF rectF, float timeOffset) {
        // Box width comes from getTimelineHeight and box height from getTrackHeight; timeOffset is
        // in box widths, so 0.5 shifts the image left by half a box.
        int maxWidth = TrackDimens.getTimelineHeight();
        int maxHeight = TrackDimens.getTrackHeight();
        int realWidth = bitmap.getWidth();
        int realHeight = bitmap.getHeight();
        computeFitMatrix(maxWidth, maxHeight, realWidth, realHeight);
        matrix.postTranslate(-timeOffset * (float) maxWidth, 0.0F);
        matrix.postTranslate(rectF.left, rectF.top);
        // Pivoting on the rect's top-left keeps that corner fixed while x is stretched.
        matrix.postScale(CellStyle.scale, 1.0F, rectF.left, rectF.top);
        return matrix;
    }

    /**
     * Only fit and time shift, with the icon size as the box height; no rect placement or stretch.
     */
    public Matrix computeOffsetMatrix(int realWidth, int realHeight, float timeOffset) {
        int maxWidth = TrackDimens.getTimelineHeight();
        int maxHeight = TrackDimens.getIconSize();
        computeFitMatrix(maxWidth, maxHeight, realWidth, realHeight);
        matrix.postTranslate(-timeOffset * (float) maxWidth, 0.0F);
        return matrix;
    }

    /**
     * Same steps as computeBitmapMatrix, but the box height is the icon size instead of the track
     * height.
     */
    public Matrix computeStartMatrix(Bitmap bitmap, RectF rectF, float timeOffset) {
        int maxWidth = TrackDimens.getTimelineHeight();
        int maxHeight = TrackDimens.getIconSize();
        int realWidth = bitmap.getWidth();
        int realHeight = bitmap.getHeight();
        computeFitMatrix(maxWidth, maxHeight, realWidth, realHeight);
        matrix.postTranslate(-timeOffset * (float) maxWidth, 0.0F);
        matrix.postTranslate(rectF.left, rectF.top);
        matrix.postScale(CellStyle.scale, 1.0F, rectF.left, rectF.top);
        return matrix;
    }

}
