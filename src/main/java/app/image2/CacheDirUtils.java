/*
 * Builds cache settings for the image loader. The disk cache builder is sized by a size calculator
 * at 4 percent. The memory cache params are sized by the smaller of a calculator at 8 percent and
 * a quarter of the used-memory figure scaled by 1024 times 1024.
 */
package app.image2;

import android.content.Context;
import android.util.Log;

import app.util.MemoryUtils;

public class CacheDirUtils {

    public static DiskCache.Builder createImageCache(Context mContext, String cacheDir, boolean compress) {

        DiskCache.Builder builder = new DiskCache.Builder(mContext, cacheDir);
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(mContext).setPercent(4f).build();
        int diskSize = calculator.getSize();
        builder.compress = compress;
        builder.setSize(diskSize);
        return builder;
    }

    public static ImageCache.ImageCacheParams createMemoryCache(Context mContext, String cacheDir, boolean compress) {

        ImageCache.ImageCacheParams builder = new ImageCache.ImageCacheParams(mContext, cacheDir);
        long usedMemory = (long) (MemoryUtils.getUsedMemoryMb() * 1024f * 1024f / 4f);
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(mContext).setPercent(8f).build();
        // If getUsedMemoryMb returns 64, usedMemory is 16,777,216, and that figure is used
        // whenever the calculator reports more.
        int memorySize = (int) Math.min(calculator.getSize(), usedMemory);
        builder.compress = compress;
        builder.setSize(memorySize);
        Log.i("ImageCacheFactory", "memoryCacheSize =" + memorySize);
        return builder;
    }
}
