/*
 * Process-wide singleton that keeps one DiskLruCacheOpener per path, reusing it until it reports
 * closed and otherwise opening and storing a new one.
 */
package app.image2;

import java.util.HashMap;

public class DiskCacheRegistry {

    private static final DiskCacheRegistry INSTANCE = new DiskCacheRegistry();
    private final HashMap<String, DiskLruCacheOpener> caches;

    private DiskCacheRegistry() {

        caches = new HashMap<>();
    }

    public static DiskCacheRegistry getInstance() {

        return INSTANCE;
    }

    public DiskLruCacheOpener openCache(String path, int appVersion, int valueCount, long maxSize) {

        if (caches.containsKey(path)) {
            DiskLruCacheOpener cache = caches.get(path);

            // An opener whose cache is still loading reports not closed, so it is reused rather
            // than opened a second time.
            if (cache != null && !cache.isClosed()) {
                return cache;
            }
        }

        try {
            DiskLruCacheOpener cache = DiskLruCacheOpener.open(path, appVersion, valueCount, maxSize);
            caches.put(path, cache);
            return cache;
        }catch (Throwable e) {
            // If opening throws, null is returned and the map keeps its previous entry for the
            // path.
            e.printStackTrace();
            return null;
        }
    }
}
