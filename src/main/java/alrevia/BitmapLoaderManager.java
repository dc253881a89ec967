/*
 * Process-wide holder for bitmap loading resources: one eagerly built instance hands out a lazily
 * created disk cache for GIFs, a lazily created thread pool and a map of pending bitmap futures
 * keyed by string. Callers reach all of these through getInstance(), and the map is handed out
 * directly, so every caller reads and changes the same entries.
 */
package alrevia;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import cache.CacheDirUtils;
import cache.DiskCache;

public class BitmapLoaderManager {

    private static BitmapLoaderManager instance = new BitmapLoaderManager();
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are cpuCount - 1 clamped to the range 2..4. With 8 CPUs this gives 4 core
     * threads and a maximum of 17.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int maxPoolSize = cpuCount * 2 + 1;
    private DiskCache gifCache;
    private ThreadPoolExecutor executor;
    private Map<String, Future<Bitmap>> futureMap = new HashMap<>();

    private BitmapLoaderManager() {
    }

    public static BitmapLoaderManager getInstance() {
        return instance;
    }

    public DiskCache getGifCache(Context context) {
        if (gifCache == null) {
            gifCache = DiskCache.create(CacheDirUtils.getCacheDir(context, "gifCache", true));
        }
        return gifCache;
    }

    public ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // Threads beyond the core only start once the 3000-slot queue is full, and they end
            // after 3 idle seconds. When the queue is full and all threads are busy, the oldest
            // queued task is dropped to admit the new one.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                    3L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<>(3000),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardOldestPolicy());

        }
        return executor;
    }

    public Map<String, Future<Bitmap>> getFutureMap() {
        return futureMap;
    }

    /**
     * Does nothing until getGifCache has created the cache.
     */
    public void clearGifCache() {
        if (gifCache != null) {
            gifCache.clear();
        }
    }
}
