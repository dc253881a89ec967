/*
 * Keeps up to 50 recently decoded bitmaps keyed by path and timestamp, and answers a lookup with
 * the exact frame or else the closest cached timestamp for that path. A per-path sorted set of
 * timestamps mirrors the cache: put records after storing, and the removal hook deletes, so the
 * nearest search sees only frames still held.
 */
package imageload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.util.ImageUtils;

import androidx.collection.LruCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 位图缓存
 */

public class BitmapMemoryCache {
    public static BitmapMemoryCache INSTANCE = new BitmapMemoryCache();

    // path -> timestamps
    private final Map<String, Map<Long, Long>> timestampsByPath = Collections.synchronizedMap(new HashMap<String, Map<Long, Long>>());

    /**
     * The limit of 50 counts entries, as sizeOf is not overridden; entryRemoved fires on eviction
     * and also when put replaces a key.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(50) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            removeTimestamp(key);
        }
    };

    private BitmapMemoryCache() {
    }

    private String buildKey(RetrieveParams params) {
        return params.getPath() + "|" + params.getTimestamp();
    }

    private String buildKeyWithTime(RetrieveParams params, long timestamp) {
        return (params == null ? "" : params.getPath()) + "|" + timestamp;
    }

    /**
     * Walks timestamps in ascending TreeMap order, where distance to the target falls then rises,
     * so the first non-improving entry ends the loop. Example: cached 100, 200, 300 and target 220
     * give 120, then 20, then 80, which stops and returns path|200; ties keep the smaller
     * timestamp.
     */
    private String findNearestKey(RetrieveParams param) {
        Map<Long, Long> map = timestampsByPath.get(param.getPath());
        if (map == null || map.isEmpty()) {
            return "";
        }
        long nearestValue = -1;
        long nearest = 0;
        int index = 0;
        synchronized (map) {
            for (long time : map.keySet()) {
                if (index == 0) {
                    nearest = Math.abs(time - param.getTimestamp());
                    nearestValue = time;
                } else {
                    if (Math.abs(time - param.getTimestamp()) < nearest) {
                        nearest = Math.abs(time - param.getTimestamp());
                        nearestValue = time;
                    } else {
                        break;
                    }
                }
                ++index;
            }
        }
        return buildKeyWithTime(param, nearestValue);
    }

    private void recordTimestamp(RetrieveParams params) {
        Map<Long, Long> map;
        // Locking the outer map stops two threads from installing separate timestamp maps for one
        // path.
        synchronized (timestampsByPath) {
            map = timestampsByPath.get(params.getPath());
            if (map == null) {
                map = Collections.synchronizedMap(new TreeMap<Long, Long>());
                timestampsByPath.put(params.getPath(), map);
            }
        }
        map.put(params.getTimestamp(), params.getTimestamp());
    }

    /**
     * Splits an LRU key back into path and timestamp, so a.mp4|1500 removes 1500 from a.mp4's set;
     * keys without a separator are ignored.
     */
    private void removeTimestamp(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String[] values = key.split("\\|");
        if (values.length < 2) {
            return;
        }
        Map<Long, Long> map = timestampsByPath.get(values[0]);
        if (map == null || map.isEmpty()) {
            return;
        }
        try {
            map.remove(Long.parseLong(values[1]));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Bitmap get(RetrieveParams params) {
        Bitmap bitmap = memoryCache.get(buildKey(params));
        if (ImageUtils.isBitmapValid(bitmap)) {
            return bitmap;
        }
        String key = findNearestKey(params);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap nearest = memoryCache.get(key);
        return ImageUtils.isBitmapValid(nearest) ? nearest : null;
    }

    public void put(RetrieveParams params, Bitmap bitmap) {
        try {
            memoryCache.put(buildKey(params), bitmap);
            // Must follow the put: replacing an existing key fires entryRemoved, which deletes
            // this timestamp, and recording afterwards restores it.
            recordTimestamp(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
