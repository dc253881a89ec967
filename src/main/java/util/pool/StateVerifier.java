package util.pool;

/**
 * Records whether a pooled object is currently released to its pool.
 */
public class StateVerifier {
    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
