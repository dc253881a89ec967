package seek;

/**
 * Where the timeline is being dragged to: the clip index and the offset inside that clip (in
 * microseconds), with the matching timeline timestamp.
 */
public class SeekState {
    public int index = -1;
    public long offset;
    public long timestamp = -1;
}
