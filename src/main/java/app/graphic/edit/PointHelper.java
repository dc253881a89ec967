package app.graphic.edit;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Snaps the center of an item to the center lines of its frame while it is moved.
 */
class PointHelper {
    private final SnapAxis x;
    private final SnapAxis y;

    PointHelper(int snapDistance, int releaseDistance) {
        x = new SnapAxis(snapDistance, releaseDistance);
        y = new SnapAxis(snapDistance, releaseDistance);
    }

    /**
     * An axis whose edges already snapped (edgeX, edgeY) is not snapped to the center as well.
     */
    PointF snapPosition(float dx, float dy, boolean edgeX, boolean edgeY, RectF frame, RectF item) {
        float outX = edgeX && !x.isSnapped() ? dx : x.apply(dx, frame.centerX() - item.centerX());
        float outY = edgeY && !y.isSnapped() ? dy : y.apply(dy, frame.centerY() - item.centerY());
        return new PointF(outX, outY);
    }

    boolean isSnapX() {
        return x.isSnapped();
    }

    boolean isSnapY() {
        return y.isSnapped();
    }

    void reset() {
        x.reset();
        y.reset();
    }
}
