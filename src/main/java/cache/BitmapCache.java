package cache;

/**
 * The two-level bitmap cache of app.util2, sized to an eighth of the heap.
 */
public class BitmapCache extends app.util2.BitmapCache {

    public BitmapCache() {
        super((int) Math.max(1, Runtime.getRuntime().maxMemory() / 8 / (1024 * 1024)));
    }
}
