package com.fenmelio.android.verticalslidevar;

/**
 * Snaps a dragged position to a target. A move that brings the position within the fine tolerance
 * of the target lands exactly on it; the position then stays there until the finger has moved
 * more than the coarse tolerance away from the target.
 */
public class AdsorptionHelper {
    private final float fineTolerance;
    private final float coarseTolerance;
    private boolean adsorbed;
    /**
     * While adsorbed: where the finger is, measured from the target.
     */
    private float pending;

    public AdsorptionHelper(float fineTolerance, float coarseTolerance) {
        this.fineTolerance = fineTolerance;
        this.coarseTolerance = coarseTolerance;
    }

    /**
     * @param dx    the move the finger asks for
     * @param delta the signed distance from the current position to the target
     * @return the move to apply
     */
    public float adjust(float dx, float delta) {
        if (adsorbed) {
            pending += dx;
            if (Math.abs(pending) > coarseTolerance) {
                adsorbed = false;
                float out = pending;
                pending = 0;
                return out;
            }
            return 0;
        }
        if (Math.abs(delta + dx) <= fineTolerance) {
            adsorbed = true;
            pending = delta + dx;
            return -delta;
        }
        return dx;
    }

    /**
     * At either end of the range there is nothing to hold on to: the adsorption is released and
     * the move passes unchanged.
     */
    public float adjustAtEdge(float dx) {
        adsorbed = false;
        pending = 0;
        return dx;
    }

    public boolean isAdsorbed() {
        return adsorbed;
    }
}
