/*
 * A mask with no shape: it draws nothing and reports mask type -1. Its GL matrix update is a
 * no-op, so glMatrixCopy keeps the value the base constructor's setIdentity gave it.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.jalralin.instashot.videoengine.PipItem;

class NoneMaskItem extends BaseMaskItem {
    NoneMaskItem(Context context, PipItem item, int type) {
        super(context, item, type);
    }

    @Override
    public void drawContent(Canvas canvas) {
    }

    @Override
    public float[] getControlPoints(float offset) {
        // Control points are the item rectangle pushed outward on each axis by offset divided by
        // that axis's ratio from getItemSizes.
        refreshPoints();
        float[] scaleFactors = getItemSizes();
        boundsF.set(itemPoints[0], itemPoints[1], itemPoints[4], itemPoints[5]);
        boundsF.inset(-offset / scaleFactors[0], -offset / scaleFactors[1]);
        float[] controlPoints = new float[10];
        controlPoints[0] = boundsF.left;
        controlPoints[1] = boundsF.top;
        controlPoints[2] = boundsF.right;
        controlPoints[3] = controlPoints[1];
        controlPoints[4] = controlPoints[2];
        controlPoints[5] = boundsF.bottom;
        controlPoints[6] = controlPoints[0];
        controlPoints[7] = controlPoints[5];
        controlPoints[8] = boundsF.centerX();
        controlPoints[9] = boundsF.centerY();
        return controlPoints;
    }

    @Override
    public int getMaskType() {
        return -1;
    }

    /**
     * Left empty, so the base constructor's call changes neither glMatrix nor glMatrixCopy.
     */
    @Override
    void updateGlMatrix() {
    }
}
