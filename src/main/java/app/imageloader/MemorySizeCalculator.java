/*
 * Splits a memory budget into byte sizes for a memory cache, a bitmap pool and an array pool. The
 * Builder gathers the ActivityManager, the screen size and the tuning factors, and the constructor
 * does all the arithmetic once. The budget is a fraction of the app's memory class, the array pool
 * comes off the top, and the two screen-based targets are scaled down together if they do not fit.
 * Only the memory cache size is exposed.
 */
package app.imageloader;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import strings.StringDecoder;

public final class MemorySizeCalculator {
  private static final String LOG_TAG= StringDecoder.decode("", "");

  private final Context context;

  private final int memoryCacheSize;
  private final int bitmapPoolSize;
  private final int arrayPoolSize;

  MemorySizeCalculator(Builder builder) {
    this.context = builder.context;

    // Low-RAM devices get half the array pool, 2 MiB with the default 4 MiB.
    arrayPoolSize =
        isLowMemoryDevice(builder.activityManager) ? builder.arrayPoolSizeBytes / 2
            : builder.arrayPoolSizeBytes;

    int maxSize = getMaxSize(builder.activityManager, builder.memoryCacheFraction, builder.lowRamMemoryCacheFraction);

    // A 1080x1920 screen gives 8,294,400 bytes.
    final int screenSize = builder.screenDimensions.getWidth() * builder.screenDimensions.getHeight() * 4 /* bytes per pixel */;
    int targetBitmapPoolSize = Math.round(screenSize * builder.bitmapPoolScreens);
    int targetMemoryCacheSize = Math.round(screenSize * builder.memoryCacheScreens);
    int targetBitmapLruPoolSize = maxSize - arrayPoolSize;
    int totalSize = targetBitmapPoolSize + targetMemoryCacheSize;

    // Example on that screen, not low-RAM, with 6 cache screens and 1 pool screen: the targets
    // need 58,060,800 bytes. A 256 MB memory class times 0.4f gives 107,374,184, and less the 4
    // MiB array pool that leaves 103,179,880, so both targets are used as is.
    if (totalSize <= targetBitmapLruPoolSize) {
      this.memoryCacheSize = targetMemoryCacheSize;
      this.bitmapPoolSize = targetBitmapPoolSize;
    } else {
      // An int divided by a float sum, so nothing is truncated, and the room is shared in
      // proportion to the screen counts. With a 128 MB memory class the room is 49,492,788 bytes
      // and part is about 7,070,398, so the cache gets about 42.4 million bytes and the pool about
      // 7.07 million.
      float part = targetBitmapLruPoolSize / (builder.bitmapPoolScreens + builder.memoryCacheScreens);
      this.memoryCacheSize = Math.round(part * builder.memoryCacheScreens);
      this.bitmapPoolSize = Math.round(part * builder.bitmapPoolScreens);
    }

    if (Log.isLoggable(StringDecoder.decode("", ""), Log.DEBUG)) {
      StringBuilder sb = new StringBuilder()
          .append(StringDecoder.decode("", ""))
          .append(formatSize(memoryCacheSize))
          .append(StringDecoder.decode("", ""))
          .append(formatSize(bitmapPoolSize))
          .append(StringDecoder.decode("", ""))
          .append(formatSize(arrayPoolSize))
          .append(StringDecoder.decode("", ""))
          .append(totalSize > maxSize)
          .append(StringDecoder.decode("", ""))
          .append(formatSize(maxSize))
          .append(StringDecoder.decode("", ""))
          .append(builder.activityManager.getMemoryClass())
          .append(StringDecoder.decode("", ""))
          .append(isLowMemoryDevice(builder.activityManager));
      Log.d(StringDecoder.decode("", ""), sb.toString());
    }
  }

  private static int getMaxSize(ActivityManager activityManager, float maxSizeMultiplier,
                                float lowMemoryMaxSizeMultiplier) {
    final int memoryClassBytes = activityManager.getMemoryClass() * 1024 * 1024;
    final boolean isLowMemoryDevice = isLowMemoryDevice(activityManager);
    return Math.round(memoryClassBytes * (isLowMemoryDevice ? lowMemoryMaxSizeMultiplier
        : maxSizeMultiplier));
  }

  /**
   * isLowRamDevice exists from API 19; the annotation only silences lint and adds no version
   * check.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  static boolean isLowMemoryDevice(ActivityManager activityManager) {
    return activityManager.isLowRamDevice();
  }

  private String formatSize(int size) {
    return Formatter.formatFileSize(context, size);
  }

  public int getMemoryCacheSize() {
    return memoryCacheSize;
  }

  interface ScreenDimensions {
    int getWidth();

    int getHeight();
  }

  private static final class DisplayMetricsScreen implements ScreenDimensions {
    private final DisplayMetrics displayMetrics;

    DisplayMetricsScreen(DisplayMetrics displayMetrics) {
      this.displayMetrics = displayMetrics;
    }

    @Override
    public int getWidth() {
      return displayMetrics.widthPixels;
    }

    @Override
    public int getHeight() {
      return displayMetrics.heightPixels;
    }
  }

  @SuppressWarnings("unused") 
  public static final class Builder {
    static final int DEFAULT_SCREENS = 1;

    final Context context;

    ActivityManager activityManager;
    ScreenDimensions screenDimensions;

    /**
     * Defaults are two screens for the memory cache and one for the bitmap pool, which the
     * constructor sets to zero on low-RAM devices.
     */
    float memoryCacheScreens = 2f;
    float bitmapPoolScreens = DEFAULT_SCREENS;

    float memoryCacheFraction = 0.4f;
    float lowRamMemoryCacheFraction = 0.33f;

    int arrayPoolSizeBytes = 4 * 1024 * 1024;

    public Builder(Context context) {
      this.context = context;

      activityManager =
          (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
      screenDimensions =
          new DisplayMetricsScreen(context.getResources().getDisplayMetrics());

      if (isLowMemoryDevice(activityManager)) {
        bitmapPoolScreens = 0;
      }
    }

    public Builder setMemoryCacheScreens(float memoryCacheScreens) {
      this.memoryCacheScreens = memoryCacheScreens;
      return this;
    }

    public MemorySizeCalculator build() {
      return new MemorySizeCalculator(this);
    }
  }
}
