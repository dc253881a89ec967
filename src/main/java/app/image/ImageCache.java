/*
 * Process-wide singleton over a disk cache in the "texCache" directory, with every get, put and
 * clear serialized on the instance lock.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import app.image2.CacheDirUtils;
import app.image2.DiskCache;

class ImageCache {

    private static ImageCache instance;
    private final DiskCache cache;

    private ImageCache(Context context) {
        cache = DiskCache.open(CacheDirUtils.createImageCache(context, "texCache", false));
    }

    public static ImageCache getInstance(Context context) {
        // Double-checked creation: the first caller's context opens the cache directory, and
        // contexts passed later are ignored.
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache(context);
                }
            }
        }
        return instance;
    }

    public Bitmap get(String url) {
        synchronized (this) {
            return cache.get(url);
        }
    }

    public void put(String url, Bitmap bitmap) {
        synchronized (this) {
            this.cache.put(url, bitmap);
        }
    }

    public void clear() {
        synchronized (this) {
            this.cache.clear();
        }
    }
}
