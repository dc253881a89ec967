package app.graphic.edit;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Snaps the edges of a moved item to the edges and the center lines of its frame.
 */
class MoveHelper {
    private final SnapAxis x;
    private final SnapAxis y;
    private boolean left, top, right, bottom, centerX, centerY;

    MoveHelper(int snapDistance, int releaseDistance) {
        x = new SnapAxis(snapDistance, releaseDistance);
        y = new SnapAxis(snapDistance, releaseDistance);
    }

    /**
     * Adjusts position in place; an axis already snapped to the center (centerSnapX, centerSnapY)
     * keeps the move it got.
     */
    void adjustPosition(PointF position, float dx, float dy, boolean centerSnapX, boolean centerSnapY,
                        RectF frame, RectF item) {
        if (!centerSnapX) {
            float[] gaps = {frame.left - item.left, frame.right - item.right,
                    frame.centerX() - item.left, frame.centerX() - item.right};
            int i = nearest(gaps, dx);
            position.x = x.apply(dx, gaps[i]);
            left = x.isSnapped() && i == 0;
            right = x.isSnapped() && i == 1;
            centerX = x.isSnapped() && i > 1;
        }
        if (!centerSnapY) {
            float[] gaps = {frame.top - item.top, frame.bottom - item.bottom,
                    frame.centerY() - item.top, frame.centerY() - item.bottom};
            int i = nearest(gaps, dy);
            position.y = y.apply(dy, gaps[i]);
            top = y.isSnapped() && i == 0;
            bottom = y.isSnapped() && i == 1;
            centerY = y.isSnapped() && i > 1;
        }
    }

    private int nearest(float[] gaps, float delta) {
        int best = 0;
        for (int i = 1; i < gaps.length; i++) {
            if (Math.abs(gaps[i] - delta) < Math.abs(gaps[best] - delta)) {
                best = i;
            }
        }
        return best;
    }

    boolean isLeftSnapped() {
        return left;
    }

    boolean isTopSnapped() {
        return top;
    }

    boolean isRightSnapped() {
        return right;
    }

    boolean isBottomSnapped() {
        return bottom;
    }

    boolean isVerticalSnapped() {
        return left || right;
    }

    boolean isVerticalCenterSnapped() {
        return centerX;
    }

    boolean isHorizontalSnapped() {
        return top || bottom;
    }

    boolean isHorizontalCenterSnapped() {
        return centerY;
    }

    void reset() {
        x.reset();
        y.reset();
        left = top = right = bottom = centerX = centerY = false;
    }
}
