/*
 * Holds one process-wide BitmapCache, created when the class loads, using the application context
 * and sized from the device memory class.
 */
package app.ui4;

import android.app.ActivityManager;
import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

import app.util2.BitmapCache;

import strings.StringDecoder;

public class ImageMemoryCache {
    private static BitmapCache cache;

    private final static String TAG = StringDecoder.decode("", "");

    static {
        getCache(InstashotApplication.getAppContext());
    }

    public static void clearCache() {
        if (cache != null) {
            synchronized (cache) {
                cache.clear();
            }
        }
    }

    public static BitmapCache getCache(Context context) {
        if (cache == null) {
            int memClass = ((ActivityManager) context.getSystemService(StringDecoder.decode("", ""))).getMemoryClass();
            // getMemoryClass is in megabytes: 192 gives 8, and anything under 24 is raised to 1,
            // so the size passed to BitmapCache is never zero.
            memClass = memClass / 24;
            if (memClass <= 0)
                memClass = 1;
            cache = new BitmapCache(memClass);
        }
        return cache;
    }
}
