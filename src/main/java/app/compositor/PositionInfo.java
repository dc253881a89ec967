package app.compositor;

/**
 * Mutable holder filled by TransitionTiming.getPositionInfo; values are microseconds.
 */
public class PositionInfo {
    // Source position of the first surface's frame
    public long realPositionUs;

    // Same as realPositionUs, with the offset limited to the clip's duration
    public long revisePositionUs;

    // Timestamp of the frame
    public long currentPositionUs;

    @Override
    public String toString() {
        return "PositionInfo{" +
                "mRealPositionUs=" + realPositionUs +
                ", mRevisePositionUs=" + revisePositionUs +
                ", mCurrentPositionUs=" + currentPositionUs +
                '}';
    }
}
