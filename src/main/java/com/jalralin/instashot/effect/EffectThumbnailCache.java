/*
 * Produces frame thumbnails from a bundled background video. The asset is copied once into the
 * effect folder and an FfmpegThumbnailUtil is opened on it. Frames are then decoded on demand and
 * stored in ImageCacheManager under a key made of the video name and the aligned timestamp. Both
 * the alignment step (100000 on low-performance devices, 40000 otherwise) and the video name
 * depend on the device class. All decoder access goes through lock. initThumbnailUtil or
 * prepareThumbnails must run before getThumbnail can decode; until then only bitmaps already in
 * the cache come back.
 */
package com.jalralin.instashot.effect;

import app.util3.AppUtils;
import render.SizeUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.jalralin.instashot.player.NativeLibLoader;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

import java.io.File;

import cache.ImageCache;
import app.util.AssetUtils;
import app.util.DeviceCapabilities;

public class EffectThumbnailCache {
    /**
     * Guards thumbnailUtil across init, decode and release.
     */
    private static final Object lock = new Object();

    /**
     * Null before initThumbnailUtil and after releaseThumbnailUtil; getThumbnail decodes nothing
     * while it is null.
     */
    private static FfmpegThumbnailUtil thumbnailUtil;

    private static final LruCache<Long, Bitmap> bitmapCache = new LruCache<Long, Bitmap>(10) {

        @Override
        protected void entryRemoved(boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    };

    static {
        // Runs once when the class is first used, before any decoder can be created.
        NativeLibLoader.preload();
    }

    public static String getCacheFilePath(Context context) {
        return AppUtils.getEffectsDir(context) + File.separator + getBackgroundVideoName(context);
    }

    public static Bitmap getThumbnail(Context context, long timestamp) {
        // Snaps the time down so nearby requests share one key. With step 40000, 95000 becomes
        // 80000; with step 100000 it becomes 0.
        timestamp = alignTime(context, timestamp);

        // retrieve from outer cache
        String key = getBackgroundVideoName(context) + "_" + timestamp;
        Bitmap bitmap = null;
        try {
            // An OutOfMemoryError while reading the cache is caught, and the method falls through
            // to decoding.
            BitmapDrawable cached = ImageCache.getInstance(context).get(key);
            bitmap = cached == null ? null : cached.getBitmap();
        } catch (OutOfMemoryError e) {
            // clear memory cache
            bitmapCache.trimToSize(0);
            e.printStackTrace();
        }
        if (bitmap != null) {
            return bitmap;
        }

        // create bitmap
        try {
            // Decoding under the lock keeps it from overlapping init or release. Any Throwable is
            // printed and the result stays null.
            synchronized (lock) {
                if (thumbnailUtil != null) {
                    bitmap = thumbnailUtil.getFrame(timestamp, false);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // Only successful frames are cached, so a failed decode is attempted again on the next
        // call.
        if (bitmap != null) {
            // cache to local
            cacheBitmap(context, timestamp, bitmap);
        }
        return bitmap;
    }

    private static String getBackgroundVideoName(Context context) {
        if (DeviceCapabilities.isLowEndDevice(context)) {
            return "background_color_border_1_480p.mp4";
        } else {
            return "background_color_border_1.mp4";
        }
    }

    /**
     * Copies the asset only when no file exists at the path. Returns true if the file was present
     * or the copy succeeded; an existing file is not checked further.
     */
    public static boolean ensureCacheFile(Context context) {
        String filePath = getCacheFilePath(context);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return AssetUtils.copyAsset(context, getBackgroundVideoName(context), filePath);
    }

    /**
     * Release and creation take the lock separately, so between them getThumbnail sees null and
     * decodes nothing. Width and height go through SizeUtils.makeEven first.
     */
    public static void initThumbnailUtil(Context context, int width, int height) {
        releaseThumbnailUtil();

        synchronized (lock) {
            thumbnailUtil = new FfmpegThumbnailUtil();
            thumbnailUtil.init(getCacheFilePath(context),
                    SizeUtils.makeEven(width),
                    SizeUtils.makeEven(height),
                    true);
        }
    }

    /**
     * The result of ensureCacheFile is ignored. The loop warms offsets 0 up to but excluding
     * 3000000: 75 calls (0 to 2960000) with step 40000, or 30 calls with step 100000.
     */
    public static void prepareThumbnails(Context context, int width, int height) {
        // copy video file if not exist
        ensureCacheFile(context);
        // init thumbnail util
        initThumbnailUtil(context, width, height);
        // generate thumbnails, store in ImageCacheManager
        long timeStep = DeviceCapabilities.isLowEndDevice(context) ? 100000 : 40000;
        long duration = 3000000;
        int offsetMs = 0;
        while (offsetMs < duration) {
            getThumbnail(context, offsetMs);
            offsetMs += timeStep;
        }
    }

    /**
     * The key format must match getThumbnail's, and timestamp must already be aligned for
     * getThumbnail to find the entry.
     */
    public static void cacheBitmap(Context context, long timestamp, Bitmap bitmap) {
        String key = getBackgroundVideoName(context) + "_" + timestamp;
        ImageCache.getInstance(context)
                .put(key, new BitmapDrawable(bitmap));
    }

    /**
     * Bitmaps stored in ImageCacheManager are not touched here.
     */
    public static void clearCache() {
        releaseThumbnailUtil();
        // release memory cache
        bitmapCache.trimToSize(0);
    }

    public static void releaseThumbnailUtil() {
        synchronized (lock) {
            FfmpegThumbnailUtil.release(thumbnailUtil);
            thumbnailUtil = null;
        }
    }

    /**
     * Integer division rounds non-negative times down: 125000 with step 40000 gives 120000.
     */
    private static long alignTime(Context context, long timestamp) {
        long align = DeviceCapabilities.isLowEndDevice(context) ? 100_000 : 40_000;
        return (timestamp / align) * align;
    }
}
