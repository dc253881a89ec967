package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded images, keyed by path or cache key. It holds an eighth of
 * the heap, measured in bitmap bytes; the least recently used drawables leave first.
 */
public final class ImageCache {

    private static volatile ImageCache instance;
    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(Context context) {
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, BitmapDrawable>(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap != null ? Math.max(1, bitmap.getByteCount()) : 1;
            }
        };
    }

    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or null when the key is unknown or its bitmap was recycled.
     */
    public BitmapDrawable get(String key) {
        if (key == null) {
            return null;
        }
        BitmapDrawable drawable = memoryCache.get(key);
        if (drawable != null && (drawable.getBitmap() == null || drawable.getBitmap().isRecycled())) {
            memoryCache.remove(key);
            return null;
        }
        return drawable;
    }

    public BitmapDrawable getDrawable(String key) {
        return get(key);
    }

    public Bitmap getBitmap(String key) {
        BitmapDrawable drawable = get(key);
        return drawable != null ? drawable.getBitmap() : null;
    }

    /**
     * A null key or drawable is ignored.
     */
    public void put(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null || drawable.getBitmap() == null) {
            return;
        }
        memoryCache.put(key, drawable);
    }

    /**
     * Drops every cached drawable, e.g. when the editor that filled the cache is torn down.
     */
    public void clear() {
        memoryCache.evictAll();
    }
}
