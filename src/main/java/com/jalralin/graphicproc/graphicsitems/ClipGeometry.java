/*
 * Static geometry for a MaskPathItem viewport in view coordinates, scaled by a factor about the
 * view centre. It builds a clip path shrunk by half a stroke, returns the scaled bounding
 * rectangle, and hit-tests a touch point by mapping it back through the inverse scale.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class ClipGeometry {

    /**
     * Shared across calls and reset at the start of each containsPoint call.
     */
    private static final Matrix tempMatrix = new Matrix();
    private static final Path tempPath = new Path();
    /**
     * Shrinks the path about its own bounds centre so that a stroke drawn along it stays inside
     * the outline. For bounds 200 wide and a 4px stroke, sx = 196/200 = 0.98. The path is then
     * scaled about the view centre.
     */
    static Path createClipPath(MaskPathItem viewPort, float viewWidth, float viewHeight, float strokeWidth, float scale) {
        Path clipPath = new Path(viewPort.getPath());
        Matrix matrix = new Matrix();
        RectF originalBounds = viewPort.getPathBounds();
        RectF inset = new RectF(originalBounds);
        inset.inset(strokeWidth / 2f, strokeWidth / 2f);
        float sx = inset.width() / originalBounds.width();
        float sy = inset.height() / originalBounds.height();
        matrix.postScale(sx, sy, inset.centerX(), inset.centerY());
        matrix.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f);
        clipPath.transform(matrix);
        return clipPath;
    }

    /**
     * Same centre scaling as the clip path but without the stroke inset.
     */
    static RectF computeViewportRect(MaskPathItem viewPort, float viewWidth, float viewHeight, float scale) {
        RectF baseRect = viewPort.getPathBounds();
        RectF result = new RectF();
        Matrix transform = new Matrix();
        transform.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f);
        transform.mapRect(result, baseRect);
        return result;
    }

    /**
     * Undoes the drawing scale by scaling with 1/scale about the view centre, then tests the point
     * against the unscaled path; a null viewport never contains a point.
     */
    static boolean containsPoint(MaskPathItem viewPort, float viewWidth, float viewHeight, float scale, float x, float y) {
        float inverse = 1.0f / scale;
        float[] mapped = new float[2];
        tempMatrix.reset();
        tempMatrix.postScale(inverse, inverse, viewWidth / 2f, viewHeight / 2f);
        float[] point = new float[]{x, y};
        tempMatrix.mapPoints(mapped, point);

        if (viewPort == null) {
            return false;
        }
        return viewPort.contains(new PointF(mapped[0], mapped[1]));
    }
}
