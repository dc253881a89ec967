/*
 * A two-level in-memory bitmap cache. A strong LruCache is bounded by bytes, and a small
 * access-ordered map holds soft references to bitmaps the LRU evicted. get checks the strong cache
 * first, then promotes a still-live soft entry back into it and drops cleared ones. put and get
 * lock on memoryCache; clear takes no lock.
 */
package app.util3;

import android.graphics.Bitmap;

import app.util.Logger;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

import android.util.LruCache;

public class ImageMemoryCache {
    private final LruCache<String, Bitmap> memoryCache;
    private final LinkedHashMap<String, SoftReference<Bitmap>> softCache;
    private int maxEntries;

    public ImageMemoryCache(int sizeInMb) {
        // Defaults to keeping at most 8 evicted bitmaps as soft references.
        this(sizeInMb, 8);
    }

    public ImageMemoryCache(int sizeInMb, int maxEntries) {
        this.maxEntries = maxEntries;
        // Capacity is in bytes, so 4 MB gives 4194304. sizeOf charges rowBytes times height; a
        // 100x100 ARGB_8888 bitmap (400 bytes per row) costs 40000.
        memoryCache = new LruCache<String, Bitmap>(sizeInMb * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value != null) return value.getRowBytes() * value.getHeight();
                return 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only true evictions move a bitmap into the soft cache, and only when maxEntries
                // is positive; explicit removes and replacements arrive with evicted false and are
                // not kept.
                if (evicted && oldValue != null) {
                    if (ImageMemoryCache.this.maxEntries > 0) {
                        softCache.put(key, new SoftReference<>(oldValue));
                    } else {
                        Logger.error("ImageMemoryCache", "Remove " + key + ", size=" + size());
                    }
                }
            }
        };

        // Access order plus removeEldestEntry drops the least recently read soft entry once the
        // count exceeds maxEntries.
        softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(maxEntries, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return size() > ImageMemoryCache.this.maxEntries;
            }
        };
    }

    public void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    public void clear() {
        memoryCache.evictAll();
        softCache.clear();
    }

    public Bitmap get(String key) {
        synchronized (memoryCache) {
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null) {
                // The explicit remove reports evicted false, so the bitmap is not copied to the
                // soft cache before it is put back as most recent.
                memoryCache.remove(key);
                memoryCache.put(key, bitmap);
                return bitmap;
            }
        }
        synchronized (memoryCache) {
            SoftReference<Bitmap> bitmapRef = softCache.get(key);
            if (bitmapRef != null) {
                Bitmap bitmap = bitmapRef.get();
                if (bitmap != null) {
                    // A soft hit is promoted back to the strong cache, under the memoryCache
                    // lock.
                    memoryCache.put(key, bitmap);
                    softCache.remove(key);
                    return bitmap;
                } else {
                    // The garbage collector has cleared this reference, so the stale key is
                    // dropped and the lookup falls through to null.
                    softCache.remove(key);
                }
            }
            return null;
        }
    }
}
