/*
 * Keeps recently made bitmaps in a 50-entry in-memory LRU cache keyed by request key plus
 * timestamp, along with an index of which timestamps are cached for each key. putBitmap stores the
 * bitmap and then records its timestamp. getBitmap tries the exact key first and, failing that,
 * the cached timestamp nearest to the request's. When the LRU drops an entry, entryRemoved splits
 * the key back apart and removes that timestamp from the index, so the index follows what the
 * cache actually holds.
 */
package app.imageloader2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;
import app.util.BitmapUtils;

import strings.StringDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BitmapCache {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Shared, eagerly created instance; the constructor is private, so this is the only one.
     */
    public static BitmapCache instance = new BitmapCache();

    /**
     * For each key, a synchronized TreeMap whose keys are the cached timestamps in ascending
     * order, which the nearest-timestamp search depends on; the values just repeat the keys.
     */
    private final Map<String, Map<Long, Long>> timestampIndex = Collections.synchronizedMap(new HashMap<>());
    /**
     * sizeOf is not overridden, so each entry counts as one and at most 50 bitmaps are held.
     * entryRemoved also fires when put replaces an existing key, which is why putBitmap records
     * the timestamp only after the put.
     */
    private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(50) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            evictKey(key);
        }
    };

    private BitmapCache() {

    }

    private String findClosestKey(ImageRequest request) {
        Map<Long, Long> timestampSet = timestampIndex.get(request.getKey());
        // An empty string means no candidate; getBitmap checks for it with TextUtils.isEmpty.
        if (timestampSet == null || timestampSet.isEmpty()) return "";
        long minimumDistance = 0;
        long closestTimestamp = -1;
        int index = 0;
        synchronized (timestampSet) {
            // timestamps are sorted, so stop as soon as the distance stops shrinking
            for (long timestamp : timestampSet.keySet()) {
                // Example: with cached 100, 200, 300 and request 220, the distances are 120, then
                // 20, then 80, and the 80 ends the loop with 200 chosen. On a tie the earlier
                // timestamp stays, because only a strictly smaller distance replaces it.
                if (index == 0 || Math.abs(timestamp - request.getTimestamp()) < minimumDistance) {
                    minimumDistance = Math.abs(timestamp - request.getTimestamp());
                    closestTimestamp = timestamp;
                } else {
                    break;
                }
                index++;
            }
        }
        return buildTimedKey(request, closestTimestamp);
    }
    private String buildTimedKey(ImageRequest request, long timestamp) {
        // Must join the parts the same way buildKey does, or the nearest-key lookup would miss
        // stored entries.
        return (request == null ? "" : request.getKey()) + StringDecoder.decode("", "") + timestamp;
    }

    private String buildKey(ImageRequest request) {
        return request.getKey() + StringDecoder.decode("", "") + request.getTimestamp();
    }

    private void recordTimestamp(ImageRequest request) {
        Map<Long, Long> timestampSet;
        // The lookup and insert share one lock, so two threads can't each create a set for the
        // same key and lose one set's timestamps.
        synchronized (timestampIndex) {
            timestampSet = timestampIndex.get(request.getKey());
            if (timestampSet == null) {
                timestampSet = Collections.synchronizedMap(new TreeMap<>());
                timestampIndex.put(request.getKey(), timestampSet);
            }
        }
        timestampSet.put(request.getTimestamp(), request.getTimestamp());
    }

    public Bitmap getBitmap(ImageRequest request) {
        Bitmap drawable = memCache.get(buildKey(request));
        if (BitmapUtils.isValid(drawable)) {
            return drawable;
        }
        String closestKey = findClosestKey(request);
        if (TextUtils.isEmpty(closestKey)) return null;
        Bitmap closest = memCache.get(closestKey);
        return BitmapUtils.isValid(closest) ? closest : null;
    }

    public void putBitmap(ImageRequest request, Bitmap bitmap) {
        // Any failure in the cache or the index is printed and swallowed, so a failed put just
        // leaves the bitmap uncached.
        try {
            memCache.put(buildKey(request), bitmap);
            recordTimestamp(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // drops the timestamp of an evicted cache key from the index
    private void evictKey(String key) {
        if (TextUtils.isEmpty(key)) return;
        // Reverses buildKey. Keys that split into fewer than two parts, or whose second part is
        // not a number, leave the index unchanged.
        String[] keyPair = key.split(StringDecoder.decode("", ""));
        if (keyPair.length < 2) return;
        Map<Long, Long> timestampSet = timestampIndex.get(keyPair[0]);
        if (timestampSet == null || timestampSet.isEmpty()) return;
        try {
            long timestamp = Long.parseLong(keyPair[1]);
            timestampSet.remove(timestamp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
