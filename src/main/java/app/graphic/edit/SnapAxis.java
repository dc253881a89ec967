package app.graphic.edit;

/**
 * One sticky snap along one axis: once snapped, moves are held until their sum passes the release
 * distance, then the held sum is handed back at once.
 */
class SnapAxis {
    private final float snapDistance;
    private final float releaseDistance;
    private boolean snapped;
    private float held;

    SnapAxis(float snapDistance, float releaseDistance) {
        this.snapDistance = snapDistance;
        this.releaseDistance = releaseDistance;
    }

    /**
     * gap is the distance from the current position to the snap line; returns the move to apply.
     */
    float apply(float delta, float gap) {
        if (snapped) {
            held += delta;
            if (Math.abs(held) <= releaseDistance) {
                return 0;
            }
            delta = held;
            reset();
            return delta;
        }
        if (Math.abs(gap - delta) < snapDistance && Math.abs(gap) >= Math.abs(gap - delta) - snapDistance) {
            snapped = true;
            held = delta - gap;
            return gap;
        }
        return delta;
    }

    boolean isSnapped() {
        return snapped;
    }

    void reset() {
        snapped = false;
        held = 0;
    }
}
