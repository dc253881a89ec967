package alrevia;

public class AttachRotateController
{
    private final String tag = "AttachRotateController";

    // Multiples of 90
    private static final int[] RIGHT_ANGLES = { 0, 90, 180, 270, 360 };

    private float   accumulatedRotation = 0.0f;
    private boolean snapped             = false;     // currently "stuck" to a right angle
    private boolean unlocked            = true;      // whether we allow free rotation

    /**
     * Checks whether 'angleDeg' is within 'threshold' of any multiple of 90.
     * Returns the matched multiple of 90 if found, or -1 otherwise.
     */
    private int nearestRightAngle(float angleDeg, float threshold)
    {
        for (int baseAngle : RIGHT_ANGLES)
        {
            // The comparison uses the raw angle, so angles outside 0 to 360 never snap, and -1 is
            // safe as a marker.
            float diff = Math.abs(baseAngle - angleDeg);
            if (diff <= threshold) {
                return baseAngle;
            }
        }

        return -1; // no multiple of 90 is close enough
    }

    /**
     * Filters the user’s touch rotation to “snap” near multiples of 90 (0,90,180,270,360).
     *
     * @param angleDeg Current absolute angle in degrees.
     * @param rotationDelta  Positive or negative delta from the user’s gesture.
     *
     * @return Possibly modified rotationDelta that keeps angle at a right angle.
     */
    public float filterRotation(float angleDeg, float rotationDelta)
    {
        float modifiedDelta = rotationDelta;

        if (!snapped)
        {
            // Snapping starts within 5 degrees, but it holds out to 8, so it does not flicker at
            // the edge of the range.
            int maybeNearest = nearestRightAngle(angleDeg, 5.0f); // 5° threshold
            if (maybeNearest != -1) {
                snapped = true;
                accumulatedRotation = 0.0f;
                unlocked = false;

                float finalAngle = maybeNearest;
                // Example: an angle of 87 gives a delta of +3, landing exactly on 90.
                modifiedDelta = finalAngle - angleDeg;  // jump to that angle
            } else {
                unlocked = true;
            }
        }
        else
        {
            int maybeNearest = nearestRightAngle(angleDeg, 8.0f);

            if (maybeNearest == -1) {
                snapped = false;
                accumulatedRotation = 0.0f;
            } else {
                accumulatedRotation += rotationDelta;
            }

            float accumThreshold = 24.0f;
            // About 24 degrees of turning must build up before a snapped angle rotates freely
            // again.
            if (Math.abs(accumulatedRotation) > accumThreshold) {
                unlocked = true;
            }

            if (!unlocked) {
                modifiedDelta = 0.0f;
            }
        }

        return modifiedDelta;
    }

    /**
     * Indicates whether the current rotation is fully locked to a right angle.
     */
    public boolean isLocked() {
        return !unlocked;
    }

    /**
     * Resets the rotation helper to its initial state.
     */
    public void reset() {
        accumulatedRotation = 0.0f;
        snapped             = false;
        unlocked            = true;
    }
}
