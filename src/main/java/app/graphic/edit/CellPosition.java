package app.graphic.edit;

/**
 * Snaps the rotation of an item to multiples of 90 degrees, held until the turn passes 10 degrees.
 */
class CellPosition {
    private static final float SNAP_DEGREES = 5f;
    private static final float RELEASE_DEGREES = 10f;
    private boolean active;
    private float held;

    /**
     * Returns the rotation to apply to an item now at angle degrees that is turned by delta.
     */
    float computeRotation(float angle, float delta) {
        if (active) {
            held += delta;
            if (Math.abs(held) <= RELEASE_DEGREES) {
                return 0;
            }
            delta = held;
            reset();
            return delta;
        }
        float target = angle + delta;
        float nearest = Math.round(target / 90f) * 90f;
        if (Math.abs(target - nearest) < SNAP_DEGREES && Math.abs(angle - nearest) > 0.01f) {
            active = true;
            held = target - nearest;
            return nearest - angle;
        }
        return delta;
    }

    boolean isActive() {
        return active;
    }

    void reset() {
        active = false;
        held = 0;
    }
}
