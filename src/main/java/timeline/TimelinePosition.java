package timeline;

/**
 * A point on the timeline: the clip it falls in and the time inside that clip.
 */
public class TimelinePosition {

    public int clipIndex = -1;

    public long offsetUs = -1;

    /** The same point as a time on the whole timeline. */
    public long timestampUs = -1;
}
