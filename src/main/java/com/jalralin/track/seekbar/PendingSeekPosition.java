/*
 * Holds a pending seek: a position index and the offset that goes with it, both starting at -1.
 */
package com.jalralin.track.seekbar;

class PendingSeekPosition {
    int pendingPosition = -1;

    /**
     * 与 {@link #pendingPosition} 该值对应的位置
     */
    long pendingPositionOffset = -1;

    @Override
    public String toString() {
        return "PendingSeekPosition{" +
                "mPendingSeekPosition=" + pendingPosition +
                ", mPendingSeekPositionOffset=" + pendingPositionOffset +
                '}';
    }
}
