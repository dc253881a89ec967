/*
 * Maps mask shapes between their own coordinates and an f by f2 area scaled about its center, to
 * build outline paths, scaled bounds and point hit tests.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import strings.StringDecoder;

public class ShapeGeometry {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    /**
     * Shared by hitTest and reset on each call, so no earlier transform carries over.
     */
    private static final Matrix scratchMatrix = new Matrix();
    private static final Path scratchPath = new Path();

    static Path createOutlinePath(MaskShape maskShape, float f, float f2, float f3, float f4) {
        Path path = new Path(maskShape.getPath());
        Matrix matrix = new Matrix();
        RectF shapeBounds = maskShape.getShapeBounds();
        RectF rectF = new RectF(shapeBounds);
        // Insetting by half of f3 per side keeps a stroke of width f3 inside the bounds; width 100
        // with f3 10 gives 90, a scale of 0.9.
        float f5 = f3 / 2.0f;
        rectF.inset(f5, f5);
        matrix.postScale(rectF.width() / shapeBounds.width(), rectF.height() / shapeBounds.height(), rectF.centerX(), rectF.centerY());
        matrix.postScale(f4, f4, f / 2.0f, f2 / 2.0f);
        path.transform(matrix);
        return path;
    }

    static RectF computeBounds(MaskShape maskShape, float f, float f2, float f3) {
        RectF shapeBounds = maskShape.getShapeBounds();
        RectF rectF = new RectF();
        Matrix matrix = new Matrix();
        matrix.postScale(f3, f3, f / 2.0f, f2 / 2.0f);
        matrix.mapRect(rectF, shapeBounds);
        return rectF;
    }

    static boolean hitTest(MaskShape maskShape, float f, float f2, float f3, float f4, float f5) {
        // The inverse scale maps the point back to shape coordinates; with f3 2 and center 50, x
        // 70 becomes 60.
        float f6 = 1.0f / f3;
        float[] fArr = {f4, f5};
        float[] fArr2 = new float[2];
        Matrix matrix = scratchMatrix;
        matrix.reset();
        matrix.postScale(f6, f6, f / 2.0f, f2 / 2.0f);
        matrix.mapPoints(fArr2, fArr);
        return maskShape != null && maskShape.contains(new PointF(fArr2[0], fArr2[1]));
    }
}
