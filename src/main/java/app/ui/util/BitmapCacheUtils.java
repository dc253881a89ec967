/*
 * Holds one process-wide ImageMemoryCache, created in the static initializer from the application
 * context. Its size argument is the device memory class divided by 24, with a minimum of 1. A 192
 * MB class gives 8, and a 16 MB class gives 0, which becomes 1.
 */
package app.ui.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

import app.util3.ImageMemoryCache;

public class BitmapCacheUtils {
  private static ImageMemoryCache bitmapCache;

  public static void clearCache() {
    if (bitmapCache != null) {
      synchronized (bitmapCache) {
        bitmapCache.clear();
      }
    }
  }

  public static ImageMemoryCache getBitmapCache(Context context) {
    if (bitmapCache == null) {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      int memoryClass = activityManager.getMemoryClass() / 24;
      bitmapCache = new ImageMemoryCache(memoryClass > 0 ? memoryClass : 1);
    }
    return bitmapCache;
  }

  static {
    getBitmapCache(InstashotApplication.getAppContext());
  }
}
