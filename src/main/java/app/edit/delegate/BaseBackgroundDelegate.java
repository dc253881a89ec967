/*
 * Shared base for background delegates, which all edit the clip taken from the data view when they
 * are built. Before a subclass applies a blur, color or pattern, it calls resetTransform. That
 * method reads the clip's corner points and, only if the clip covers the whole normalized frame,
 * restores its position and scale. It then asks the data view to redraw.
 */
package app.edit.delegate;

import android.content.Context;
import android.graphics.RectF;

import com.jalralin.instashot.common.EditableClip;

import app.mvp.view2.ColorPickerView2;

class BaseBackgroundDelegate
        extends BaseEditDelegate<ColorPickerView2, BackgroundView> {
    private final String tag = "BaseBackgroundDelegate";

    /**
     * Read once from the data view in the constructor and never replaced; subclasses check it for
     * null before editing.
     */
    EditableClip currentClip;

    BaseBackgroundDelegate(Context context, ColorPickerView2 view, BackgroundView data) {
        super(context, view, data);
        currentClip = data.getClip();
    }

    // The rect uses normalized coordinates in which top lies above bottom.
    private boolean containsPoint(RectF rectF, float x, float y) {
        // Both extent checks must pass first, so a rect with left >= right, or with bottom >= top,
        // never contains any point.
        return rectF.left < rectF.right && rectF.bottom < rectF.top &&
                x >= rectF.left && x <= rectF.right &&
                y >= rectF.bottom && y <= rectF.top;
    }

    private boolean containsCorners() {
        float[] cornerPoints = currentClip.getCornerPoints();
        // RectF takes (left, top, right, bottom), so corner 0 gives left/top and corner 3 gives
        // right/bottom; the array needs at least eight values.
        RectF rectF = new RectF(cornerPoints[0], cornerPoints[1], cornerPoints[6], cornerPoints[7]);
        // Probing at ±0.99 with inclusive bounds means a clip whose edges sit exactly at ±1 still
        // counts as covering the frame.
        return containsPoint(rectF, -0.99f, 0.99f) &&
                containsPoint(rectF, 0.99f, 0.99f) &&
                containsPoint(rectF, -0.99f, -0.99f) &&
                containsPoint(rectF, 0.99f, -0.99f);
    }

    // Restores the default placement of a clip that currently covers the whole frame.
    public void resetTransform() {
        if (!containsCorners()) {
            return;
        }

        // Within a 0.1 tolerance, the clip is recentred by moving its mapped origin to zero and
        // rescaled by the matrix value divided by its current scale factor. Otherwise the matrix
        // is rebuilt and the scale factor undone.
        if (Math.abs(clipManager.getVolume() - currentClip.getRotation()) <= 0.1f) {
            float[] mappedOrigin = currentClip.getMappedOrigin();
            float scale = currentClip.getMatrixValue(-25);
            currentClip.moveBy(-mappedOrigin[0], -mappedOrigin[1]);
            currentClip.scaleBy(scale / currentClip.getScaleFactor());
        } else {
            currentClip.updateMatrix();
            // In mode 7 the fit scale is divided out as well, so e.g. a scale factor of 2 and a
            // fit scale of 1.5 give scaleBy(1/3).
            currentClip.scaleBy(currentClip.getMode() == 7 ?
                    1 / currentClip.getScaleFactor() / currentClip.getFitScale() :
                    1 / currentClip.getScaleFactor()
            );
        }

        // Runs only when the clip covered the frame; an early return skips the redraw.
        data.refresh();
    }
}
