/*
 * Frame-index view of a clip built by CellBuilder. Indices are timestamps divided by
 * frameInterval, so they can be fractional. startShowFrame and endShowFrame default to -1, which
 * buildCells treats as unset, falling back to walking startFrame..endFrame.
 */
package app.timeline.cell2;

public class FrameRange {
    public float frameCount;
    public float startFrame;
    public float endFrame;
    public long startTimeStamp;
    public float startShowFrame = -1;
    public float endShowFrame = -1;
    public long frameInterval;

    @Override
    public String toString() {
        return "FrameRange{" +
                "mFrameCount=" + frameCount +
                ", mStartFrame=" + startFrame +
                ", mEndFrame=" + endFrame +
                ", mStartTimeStamp=" + startTimeStamp +
                ", mStartShowFrame=" + startShowFrame +
                ", mEndShowFrame=" + endShowFrame +
                ", mFrameInterval=" + frameInterval +
                ", size=" + (endFrame - startFrame) +
                '}';
    }
}
