/*
 * Two-level bitmap cache. A byte-sized LruCache holds strong references, and bitmaps it evicts
 * move into a small access-ordered LinkedHashMap of SoftReferences. get checks the strong cache
 * first. On a miss it promotes a still-live soft entry back into the strong cache and drops it
 * from the soft map.
 */
package app.util2;

import android.graphics.Bitmap;

import app.util.AppLog;

import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

import strings.StringDecoder;

public class BitmapCache {
    /**
     * Upper bound on soft entries; at 0 or less, evicted bitmaps are only logged and not kept.
     */
    private int maxEntries;
    private final LruCache<String, Bitmap> memoryCache;
    private final LinkedHashMap<String, SoftReference<Bitmap>> softCache;

    public BitmapCache(int sizeMB) {
        this(sizeMB, 8);
    }

    public BitmapCache(int sizeMB, int softEntries) {
        this.maxEntries = softEntries;
        // Converts megabytes to bytes, e.g. 4 MB gives 4 * 1024 * 1024 = 4194304, the budget that
        // sizeOf is measured against.
        int cacheSize = sizeMB * 1024 * 1024;
        memoryCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
                // Only true evictions are demoted. An explicit remove or a replacement reports
                // evicted as false, so the remove and put in get add nothing to the soft map.
                if (evicted && oldValue != null) {
                    if (maxEntries > 0) {
                        softCache.put(key, new SoftReference<>(oldValue));
                    } else {
                        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + maxSize());
                    }
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Byte size is row bytes times height, e.g. a 100x100 ARGB_8888 bitmap has 400 row
                // bytes and counts as 40000.
                return value != null ? value.getRowBytes() * value.getHeight() : 0;
            }
        };

        // The true flag makes the map access-ordered, so removeEldestEntry drops the least
        // recently used soft entry once size exceeds maxEntries.
        softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(softEntries, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public void put(String key, Bitmap value) {
        if (value != null) {
            synchronized (memoryCache) {
                memoryCache.put(key, value);
            }
        }
    }

    public void clear() {
        memoryCache.evictAll();
        softCache.clear();
    }

    public Bitmap get(String key) {
        synchronized (memoryCache) {
            final Bitmap cache = memoryCache.get(key);
            if (cache != null) {
                // Removing and re-putting the hit places it at the most recent end of the strong
                // cache.
                memoryCache.remove(key);
                memoryCache.put(key, cache);
                return cache;
            }
        }

        synchronized (memoryCache) {
            SoftReference<Bitmap> ref = softCache.get(key);
            if (ref != null) {
                // The garbage collector may already have cleared the reference. A cleared entry is
                // removed and the lookup falls through to null.
                Bitmap value = ref.get();
                if (value != null) {
                    memoryCache.put(key, value);
                    softCache.remove(key);
                    return value;
                } else {
                    softCache.remove(key);
                }
            }
        }

        return null;
    }
}
