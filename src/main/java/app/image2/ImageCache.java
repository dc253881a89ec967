/*
 * Keeps one shared instance, created on the first getInstance with an eighth of the app's maximum
 * memory for its LruCache. addToMemory puts a drawable in memory and writes it once per key as a
 * PNG file named by the MD5 of the key. getFromMemory reads memory only and getFromDisk decodes
 * the file only, so a disk hit is not put back in memory. The disk folder has no size limit here.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.util.Md5Util;

/**
 * Memory cache of the images ImageWorker shows, written through to files in the app's cache
 * directory so a later run finds them on disk.
 */
public class ImageCache {
    private static final String DISK_CACHE_DIR = "imageCache";
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> memoryCache;
    private final File diskCacheDir;

    private ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Entries are weighed in bitmap bytes, so memCacheSize is a byte count.
                return value.getBitmap().getByteCount();
            }
        };
        diskCacheDir = params.diskCacheDir;
        if (params.initDiskCacheOnCreate) {
            diskCacheDir.mkdirs();
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the application context
     * keeps the singleton from holding the caller's context.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            ImageCacheParams params = new ImageCacheParams(context.getApplicationContext(), DISK_CACHE_DIR);
            // For example, a 256 MB maximum heap gives a 32 MB memory cache.
            params.setMemCacheSizePercent(0.125f);
            instance = new ImageCache(params);
        }
        return instance;
    }

    public BitmapDrawable getFromMemory(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    /** The image stored for the key, or null when none is on disk. */
    public Bitmap getFromDisk(String key) {
        File file = fileOf(key);
        return file != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void addToMemory(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null || drawable.getBitmap() == null) {
            return;
        }
        memoryCache.put(key, drawable);
        File file = fileOf(key);
        // An existing file is never rewritten, so a new drawable for the same key updates memory
        // only; the folder is created here on first write when it was not made on creation.
        if (file == null || file.exists() || (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs())) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so getFromDisk never decodes a truncated image.
            file.delete();
        }
    }

    private File fileOf(String key) {
        return key == null ? null : new File(diskCacheDir, Md5Util.md5(key));
    }

    public static class ImageCacheParams {
        public final File diskCacheDir;
        public int memCacheSize = 4 * 1024 * 1024;
        public boolean compress;
        public boolean initDiskCacheOnCreate;
        public boolean useMemoryCache = true;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        public void setSize(int size) {
            memCacheSize = size;
        }

        /** The memory cache size as a part (0.01 to 0.8) of the app's maximum memory. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                // Both bounds are inclusive, so 0.01 and 0.8 are accepted.
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            // The float product is rounded to an int byte count.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }
}
