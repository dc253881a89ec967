/*
 * Lazily made singleton around the application context; a lookup first asks the shared ImageCache
 * for a key built from path and size, and only on a miss decodes the file and stores the wrapped
 * result under that key.
 */
package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.util.ImageUtils;

/**
 * Decodes image files scaled to a requested size, keeping the results in the shared ImageCache.
 */
public final class BitmapImageCache {

    private static volatile BitmapImageCache instance;
    private final Context context;

    private BitmapImageCache(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static BitmapImageCache getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapImageCache.class) {
                if (instance == null) {
                    instance = new BitmapImageCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the file cannot be decoded.
     */
    public BitmapDrawable getBitmapDrawable(String path, int width, int height) {
        // Path and size form the key, so /a.jpg asked at 200 by 100 is stored as /a.jpg@200x100
        // and any other size is decoded and cached apart.
        String key = path + "@" + width + "x" + height;
        ImageCache cache = ImageCache.getInstance(context);
        BitmapDrawable drawable = cache.get(key);
        if (drawable != null) {
            return drawable;
        }
        Bitmap bitmap = ImageUtils.decodeScaledFileRotated(context, width, height, path);
        if (bitmap == null) {
            return null;
        }
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        cache.put(key, drawable);
        return drawable;
    }
}
