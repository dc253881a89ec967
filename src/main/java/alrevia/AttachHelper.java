package alrevia;

/**
 * A simple helper class to handle "snap" or "attach" behavior when
 * dragging (or translating) an item near some reference offset.
 *
 * The item attaches once the offset comes within the snap threshold and
 * is released again after the accumulated movement exceeds the release
 * threshold, both provided in its constructor.
 */
public class AttachHelper {

    private final String tag = "AttachHelper";

    private final int releaseThreshold;
    private final int snapThreshold;

    private float accumulated = .0f;

    private float lastOffset = .0f;

    private boolean attached = false;
    private boolean allowMovement = true;

    /**
     * The parameters are assigned crosswise: offsetSum becomes the snap threshold and accumulation
     * the release threshold.
     */
    public AttachHelper(int offsetSum, int accumulation) {
        this.snapThreshold = offsetSum;
        this.releaseThreshold = accumulation;
        reset();
    }

    public float filterMove(float translation, float offsetCanvas) {
        float target = 0f;

        if (!attached) {
            // Snapping returns -offsetCanvas, so the item lands exactly on the reference edge.
            if (Math.abs(offsetCanvas + translation) < snapThreshold) {
                attached = true;
                accumulated = 0f;
                allowMovement = false;
                target = -offsetCanvas;
            } else allowMovement = true;
        }
        else {
            // While attached, motion is absorbed until its running total passes the release
            // threshold; the item detaches once it is beyond the snap range.
            accumulated += translation;
            // Once movement is allowed it stays allowed until reset, even while still attached.
            if (Math.abs(accumulated) > releaseThreshold) allowMovement = true;
            if (allowMovement && Math.abs(offsetCanvas + translation) > snapThreshold)
                attached = false;
        }

        return allowMovement ? translation : target;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isLocked() {
        return (attached && !allowMovement);
    }

    public void reset() {
        accumulated = .0f;
        attached = false;
        allowMovement = true;
    }

    /**
     * Forces the locked state without any offset test; the lastOffset field is never used.
     */
    public void lock() {
        this.attached = true;
        this.accumulated = .0f;
        this.allowMovement = false;
    }
}
