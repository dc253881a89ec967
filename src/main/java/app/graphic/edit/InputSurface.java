package app.graphic.edit;

import android.graphics.RectF;

/**
 * Snaps the edges of an item scaled about its center to the edges of its frame.
 */
class InputSurface {
    private final float snapDistance;
    private final float releaseDistance;
    private boolean left, top, right, bottom;
    private float held = 1f;

    InputSurface(int snapDistance, int releaseDistance) {
        this.snapDistance = snapDistance;
        this.releaseDistance = releaseDistance;
    }

    /**
     * Returns the factor to apply; while an edge is snapped the factor is held at 1 until the held
     * growth moves the edge past the release distance.
     */
    float computeScale(float factor, RectF frame, RectF item) {
        float halfW = item.width() / 2f, halfH = item.height() / 2f;
        if (isSnapped()) {
            held *= factor;
            if (Math.abs(halfW * (held - 1f)) <= releaseDistance && Math.abs(halfH * (held - 1f)) <= releaseDistance) {
                return 1f;
            }
            factor = held;
            reset();
            return factor;
        }
        if (halfW <= 0 || halfH <= 0) {
            return factor;
        }
        float[] targets = {(item.centerX() - frame.left) / halfW, (item.centerY() - frame.top) / halfH,
                (frame.right - item.centerX()) / halfW, (frame.bottom - item.centerY()) / halfH};
        float[] halves = {halfW, halfH, halfW, halfH};
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] > 0 && Math.abs(halves[i] * (targets[i] - factor)) < snapDistance
                    && Math.abs(targets[i] - 1f) > Math.abs(targets[i] - factor)) {
                left = i == 0;
                top = i == 1;
                right = i == 2;
                bottom = i == 3;
                held = factor / targets[i];
                return targets[i];
            }
        }
        return factor;
    }

    private boolean isSnapped() {
        return left || top || right || bottom;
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

    void reset() {
        left = top = right = bottom = false;
        held = 1f;
    }
}
