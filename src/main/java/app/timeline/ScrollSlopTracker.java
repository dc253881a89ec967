/*
 * Filters horizontal scroll deltas so a position that comes near zero snaps onto zero and sticks
 * there. filterScroll returns the raw delta, zero, or a correction that cancels the current
 * offset, and reset starts in the snapped state with pass-through on.
 */
package app.timeline;

public class ScrollSlopTracker {

    private float accumulatedDistance = 0.0F;
    private boolean slopActive = false;
    private boolean passThrough = true;

    private final int slopThreshold;
    private final int maxDistance;

    public ScrollSlopTracker(int slopThreshold, int maxDistance) {
        this.slopThreshold = slopThreshold;
        this.maxDistance = maxDistance;
        reset();
    }

    // Snaps the offset to zero once it comes within the slop threshold, then holds it until the drag goes past maxDistance.
    public float filterScroll(float deltaX, float offsetPosition) {
        // E.g. threshold 10, offset 6, delta 2 while not snapped: |6 + 2| < 10, so the tracker
        // snaps and returns -6, landing exactly on zero.
        float resultX = 0.0F;
        if (!slopActive) {
            if (Math.abs(offsetPosition + deltaX) < slopThreshold) {
                slopActive = true;
                accumulatedDistance = 0.0F;
                passThrough = false;
                resultX = -offsetPosition;
            } else {
                passThrough = true;
                resultX = 0.0F;
            }
        } else {
            // While snapped, deltas accumulate and zero is returned until the total passes
            // maxDistance; leaving the threshold clears slopActive so the next call checks again.
            accumulatedDistance += deltaX;
            if (Math.abs(offsetPosition + deltaX) > slopThreshold) {
                slopActive = false;
            }
            if (Math.abs(accumulatedDistance) > maxDistance) {
                passThrough = true;
            }
        }
        return !passThrough ? resultX : deltaX;
    }

    public void reset() {
        accumulatedDistance = 0.0F;
        // After a reset, deltas pass through unchanged until the position leaves the threshold and
        // slopActive clears.
        slopActive = true;
        passThrough = true;
    }

}
