/*
 * Turns an image URI into a processed PNG stored under an app cache folder, and loads or builds
 * alpha masks through the shared ImageCache memory cache. processImage returns at once if the
 * target file already exists. Otherwise it prepares the downloader resources, decodes the image at
 * a size chosen by API level, and runs a SoftMaskFilter pass on the GPU. It then crops the result
 * to its opaque content with padding and writes it as PNG. A single instance is shared through
 * getInstance, and activeTaskId is read and reset only inside synchronized(this) blocks.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.util.DigestUtils;
import app.util3.FileUtils;
import app.util.Logger;
import app.util3.AppUtils;

import app.filter2.GpuFilterHelper;

import app.geometry.Size2;

import cache.ImageCache;

import strings.StringDecoder;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.SoftMaskFilter;

import app.graphic.edit.BitmapDecoder;

public class BitmapCacheHelper {
    /**
     * These constants are built once by StringDecoder and used for log output, cache file prefixes
     * and suffixes, and the cache folder name.
     */
    private static final String logTag = StringDecoder.decode("", "");
    private static final String cacheSuffix = StringDecoder.decode("", "");
    private static final String fileSuffix = StringDecoder.decode("", "");
    private static final String cacheDirName = StringDecoder.decode("", "");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BitmapCacheHelper instance;
    /**
     * Shared task marker: prepareCache returns early while it is nonzero, and releaseTask resets
     * it to 0 under the same lock.
     */
    private long activeTaskId;
    private final ResourceDownloader diskCache;
    private boolean initialized;

    /**
     * The downloader is created from whatever context the first getInstance call passes.
     */
    private BitmapCacheHelper(Context context) {
        diskCache = new ResourceDownloaderFactory().createDownloader(context);
    }

    /**
     * Scans a 20% copy of the bitmap for pixels with alpha above 50 and returns {minX, minY, maxX,
     * maxY} in full-size pixels, or null when nothing passes. For example, a 1000x500 image scans
     * as 200x100; a first opaque column at 40 maps to 40/200*1000 = 200, then padding gives 175.
     */
    private int[] findContentBounds(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale(0.2f, 0.2f);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
        int scaledWidth = scaledBitmap.getWidth();
        int scaledHeight = scaledBitmap.getHeight();
        int minX = -1, minY = -1, maxX = -1, maxY = -1;
        // 从左往右扫描
        for (int x = 0; x < scaledWidth; x++) {
            for (int y = 0; y < scaledHeight; y++) {
                // Each scan stops at the first column or row holding a pixel with alpha above 50.
                if (Color.alpha(scaledBitmap.getPixel(x, y)) > 50) {
                    minX = x;
                    break;
                }
            }
            if (minX != -1) {
                break;
            }
        }

        if (minX == -1) { // 如果在该图像中找不到兴趣区域（例如空气/空白图像），则它是空的
            return null;
        }

        // Scan from the top
        for (int y = 0; y < scaledHeight; y++) {
            for (int x = 0; x < scaledWidth; x++) {
                if (Color.alpha(scaledBitmap.getPixel(x, y)) > 50) {
                    minY = y;
                    break;
                }
            }
            if (minY != -1) {
                break;
            }
        }

        // 从右向左扫描
        for (int x = scaledWidth - 1; x > 0; x--) {
            for (int y = 0; y < scaledHeight; y++) {
                if (Color.alpha(scaledBitmap.getPixel(x, y)) > 50) {
                    maxX = x;
                    break;
                }
            }
            if (maxX != -1) {
                break;
            }
        }

        // 从底部开始
        for (int y = scaledHeight - 1; y > 0; y--) {
            for (int x = 0; x < scaledWidth; x++) {
                if (Color.alpha(scaledBitmap.getPixel(x, y)) > 50) {
                    maxY = y;
                    break;
                }
            }
            if (maxY != -1) {
                break;
            }
        }

        //兴趣范围太小，没有裁剪的意义
        if (maxX - minX < 2 && maxY - minY < 2) {
            return null;
        }

        // map back to original size
        minY = (int) (1.0f * minY / scaledHeight * height);
        // The max edges divide by size minus one, so a last scaled index maps to the full width;
        // 159 of 200 on a 1000-wide image gives 159/199*1000 = 799.
        maxX = (int) (1.0f * maxX / (scaledWidth - 1) * width);
        maxY = (int) (1.0f * maxY / (scaledHeight - 1) * height);
        minX = (int) (1.0f * minX / scaledWidth * width);

        // add some padding
        minX = clampDown(minX, 25);
        minY = clampDown(minY, 25);
        maxX = clampUp(maxX, 25, width);
        maxY = clampUp(maxY, 25, height);

        //扫描区域
        return new int[]{
                minX, minY, maxX, maxY
        };
    }

    /**
     * Pixels with alpha above 63.5 (alpha 64 and up) become opaque black; all others keep their
     * color, and the result is packed as ALPHA_8.
     */
    private Bitmap toAlphaMask(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            //threshold alpha
            if (Color.alpha(pixels[i]) > 255 / 255f * 127 / 2) {
                pixels[i] = Color.argb(255, 0, 0, 0);
            }
        }

        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
    }

    /**
     * Width and height come from the box edges, e.g. {175, 80, 824, 420} crops 649x340 starting at
     * (175, 80).
     */
    private Bitmap cropToBounds(Bitmap src, int[] bounds) {
        return Bitmap.createBitmap(src, bounds[0], bounds[1],
                bounds[2] - bounds[0], bounds[3] - bounds[1], null, false
        );
    }

    private Bitmap scaleBitmap(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        // The scale factor makes the longest side 512, e.g. 1024x768 gives 0.5 and 512x384.
        float scalar = 512f / Math.max(w, h);

        Bitmap scaledImage = Bitmap.createScaledBitmap(image, Math.round(w * scalar), Math.round(h * scalar), true);
        Bitmap.createBitmap(scaledImage.getWidth(), scaledImage.getHeight(), Bitmap.Config.ALPHA_8);

        synchronized (this) {
            return null;
        }
    }

    /**
     * Creates the cache folder on every call, so callers can write to the returned path right
     * away.
     */
    private static String getCacheDir(Context context) {
        String dir = AppUtils.getAppRootDir(context) + File.separator + cacheDirName;
        FileUtils.ensureDirectory(dir);

        return dir;
    }

    /**
     * The name is hashed with digestHex, so any input, including one with path separators, maps to
     * a single flat file inside the cache folder.
     */
    public static String getCachePath(Context context, String filename) {
        String cacheFileDir = getCacheDir(context);
        String md5 = DigestUtils.digestHex(filename);
        filename = StringDecoder.decode("", "") + md5 + fileSuffix;

        String filePath = cacheFileDir + File.separator + filename;

        return filePath;
    }

    //如果在未达到极限的情况下无法收缩，请不要做任何事
    private int clampDown(int origin, int limit) {
        while (limit > 0) {
            int b = origin - limit;
            if (b > 0) return b;
            limit -= 5;
        }
        return origin;
    }

    /**
     * Same stepping as clampDown, but adding padding while the result stays below upper; 990 with
     * upper 1000 gives 995.
     */
    private int clampUp(int origin, int limit, int upper) {
        while (limit > 0) {
            int b = origin + limit;
            if (b < upper) return b;
            limit -= 5;
        }
        return origin;
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static BitmapCacheHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapCacheHelper.class) {
                if (instance == null) {
                    instance = new BitmapCacheHelper(context);
                }
            }
        }

        return instance;
    }

    private Size2 getTargetSize() {
        int size;
        // API 24 and below decode at 300x300, API 25–26 at 400x400, newer at 500x500.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            size = 300;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            size = 400;
        } else {
            size = 500;
        }

        return new Size2(size, size);
    }

    /**
     * Marks the helper initialized, checks downloader resources and logs the outcome with elapsed
     * milliseconds. It also requests two resource paths and discards the results.
     */
    private void prepareCache(Context context) {
        long deltaTime = System.currentTimeMillis();
        ensureInitialized(context);

        boolean isCleaned = diskCache.ensureResources();
        Logger.debug(logTag, StringDecoder.decode("", "") + isCleaned + StringDecoder.decode("", "") + (System.currentTimeMillis() - deltaTime));

        diskCache.getResourcePath(StringDecoder.decode("", ""));
        diskCache.getResourcePath(StringDecoder.decode("", ""));

        synchronized (this) {
            // Stops before the timing log while another task holds activeTaskId.
            if (activeTaskId != 0) return;

            Logger.debug(logTag, StringDecoder.decode("", "") + (System.currentTimeMillis() - deltaTime));
        }
    }

    private boolean ensureInitialized(Context context) {
        if (!initialized) {
            try {
                initialized = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return initialized;
    }

    /**
     * Returns true only for a name that contains either input or output prefix under the cache
     * folder and ends with cacheSuffix; a null or empty name returns false.
     */
    public static boolean isCachedFile(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        // Calling getCacheDir here also creates the folder as a side effect.
        String inputPrefix = getCacheDir(context) + File.separator + StringDecoder.decode("", "");
        String outPrefix = getCacheDir(context) + File.separator + StringDecoder.decode("", "");

        return (fileName.contains(inputPrefix) || fileName.contains(outPrefix))
                && fileName.endsWith(cacheSuffix);
    }

    /**
     * Gives the filter the source aspect ratio, e.g. 400x300 sets 1.333, plus the scaled mask.
     */
    private static void updateFilterProgress(SoftMaskFilter filter, int width, int height, Bitmap alphaMask) {
        float p = 1f * width / height;
        filter.setAspectRatio(p);
        filter.setMask(alphaMask, true);
    }

    /**
     * Out-of-memory during decoding yields null, which processImage then rejects through its
     * validity check.
     */
    private Bitmap decodeUriSafely(Context context, Uri uri, Size2 targetSize) {
        Bitmap src = null;

        try {
            src = app.util.ImageUtils.decodeScaledUriWithConfig(context, targetSize.getWidth(),
                    targetSize.getHeight(), uri, Bitmap.Config.ARGB_8888
            );
        } catch (OutOfMemoryError out) {
            out.printStackTrace();
        }

        return src;
    }

    /**
     * Clears the task marker under the instance lock; calling it when no task is held does
     * nothing.
     */
    private void releaseTask() {
        synchronized (this) {
            if (activeTaskId == 0) {
                return;
            }

            activeTaskId = 0;
        }
    }

    /**
     * Parent folders are created first; the PNG is written at quality 100, and the path is
     * returned on success or null on failure.
     */
    private String saveBitmapAsPng(Bitmap bitmap, String destFile) {
        File dest = new File(destFile);
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }

        return app.util.ImageUtils.saveBitmapWithQuality(bitmap, Bitmap.CompressFormat.PNG, destFile, 100) ? destFile : null;
    }

    /**
     * The filename argument is both the cache check and the output path, so an existing file is
     * returned without touching the URI.
     */
    public String processImage(Context context, Uri uri, String filename) throws Exception {
        Bitmap bk = null, cropped = null;
        try {
            if (FileUtils.exists(filename)) {
                Logger.debug(logTag, StringDecoder.decode("", ""));
                return filename;
            }

            prepareCache(context);

            // The decoded source is converted to ARGB_8888 before validation; the name alphaMask
            // refers to this full image.
            Bitmap alphaMask = app.util.ImageUtils.convertToArgb8888(decodeUriSafely(context, uri, getTargetSize()));
            if (!app.util.ImageUtils.isBitmapValid(alphaMask)) {
                throw new Exception(StringDecoder.decode("", ""));
            }

            //确保成功创建缩放图像
            final Bitmap scaledMask = scaleBitmap(alphaMask);
            if (!app.util.ImageUtils.isBitmapValid(scaledMask)) {
                throw new Exception(StringDecoder.decode("", ""));
            }

            SoftMaskFilter easyFilter = new SoftMaskFilter(context);
            // Width and height are captured in final locals so the lambda below can use them.
            final int progressDivider = alphaMask.getWidth();
            final int rightDivider = alphaMask.getHeight();

            // a failed filter pass is reported by the validity check below
            try {
                // The callback passed to applyFilter sets the filter's aspect ratio and mask.
                bk = GpuFilterHelper.applyFilter(
                        context,
                        alphaMask,
                        easyFilter,
                        () -> updateFilterProgress(easyFilter, progressDivider, rightDivider, scaledMask),
                        true
                );
            } catch (Throwable ignored) {
            }

            //确保过滤结果
            if (!app.util.ImageUtils.isBitmapValid(bk)) {
                throw new Exception(StringDecoder.decode("", ""));
            }

            // A null box means nothing to crop, so the full filtered bitmap is saved instead.
            int[] bounds = findContentBounds(bk);
            if (bounds != null) {
                cropped = cropToBounds(bk, bounds);
            }

            //确保成功保存结果
            String outputFilePath = saveBitmapAsPng(app.util.ImageUtils.isBitmapValid(cropped) ? cropped : bk, filename);
            // Checks the written file rather than the return value, so a null path from a failed
            // save also throws.
            if (!app.util.ImageUtils.isImageFile(context, outputFilePath)) {
                throw new Exception(StringDecoder.decode("", ""));
            }

            return outputFilePath;
        } finally {
            releaseTask();

            if (bk != null) bk.recycle();
            if (cropped != null) cropped.recycle();
        }
    }

    //从内存或磁盘缓存中加载位图
    public Bitmap loadBitmap(Context context, String filePath, boolean cacheBitmap) {
        // The file path itself is the memory-cache key, so only entries stored by loadBitmap or
        // decodeAndCache with that path are found.
        BitmapDrawable d = ImageCache.getInstance(context).get(filePath);
        Bitmap mask = d != null ? d.getBitmap() : null;

        if (app.util.ImageUtils.isBitmapValid(mask)) {
            return mask;
        }

        mask = app.util.ImageUtils.decodeUri(context, app.util.FileUtils.pathToUri(filePath), new BitmapFactory.Options());
        if (cacheBitmap && app.util.ImageUtils.isBitmapValid(mask)) {
            ImageCache.getInstance(context).put(filePath, new BitmapDrawable(context.getResources(), mask));
        }

        return mask;
    }

    /**
     * Always decodes from disk and, when asked, replaces any memory-cache entry under the same
     * path.
     */
    public Bitmap decodeAndCache(Context context, String filePath, boolean cacheBitmap) {
        Bitmap mask = app.util.ImageUtils.decodeUri(context, app.util.FileUtils.pathToUri(filePath), new BitmapFactory.Options());
        if (cacheBitmap && app.util.ImageUtils.isBitmapValid(mask)) {
            ImageCache.getInstance(context).put(filePath, new BitmapDrawable(context.getResources(), mask));
        }

        return mask;
    }

    public List<List<PointF>> extractOutlines(Context context, Bitmap mask, int pixelDistance) throws Exception {
        // Throws when initialization reports failure.
        if (!ensureInitialized(context)) {
            throw new Exception(StringDecoder.decode("", ""));
        }

        mask.copy(Bitmap.Config.ALPHA_8, true);

        return null;
    }

    public List<List<PointF>> extractScaledOutlines(Context context, Bitmap mask, int pixelDistance, int scale) throws Exception {
        if (!ensureInitialized(context)) {
            throw new Exception(StringDecoder.decode("", ""));
        }

        mask.copy(Bitmap.Config.ALPHA_8, true);

        return null;
    }

    /**
     * Looks for a mask under the cache-path key, first in memory and then on disk, and builds one
     * from src only when neither is valid. A found mask is put back into memory, so a disk hit is
     * kept for later calls.
     */
    public Bitmap getAlphaMask(Context context, Bitmap src, final String filePath) {
        final String cacheFilePath = BitmapCacheHelper.getCachePath(context, filePath);
        Bitmap mask = null;
        // With an empty filePath no lookup happens and the built mask is not cached.
        if (!TextUtils.isEmpty(filePath)) {
            final BitmapDrawable d = ImageCache.getInstance(context).get(cacheFilePath);
            mask = d != null ? d.getBitmap() : null;
            if (!app.util.ImageUtils.isBitmapValid(mask) && FileUtils.exists(cacheFilePath)) {
                mask = BitmapDecoder.decode(context, app.util.FileUtils.pathToUri(cacheFilePath));
            }
        }

        //如果缓存存在，直接使用位图缓存
        if (app.util.ImageUtils.isBitmapValid(mask)) {
            ImageCache.getInstance(context).put(cacheFilePath, new BitmapDrawable(context.getResources(), mask));
            return mask;
        }

        int w = src.getWidth(), h = src.getHeight();
        // Scales src so its longest side is 512; a 300x200 source is enlarged by 1.7067 to
        // 512x341.
        float scalar = 512f / Math.max(w, h);

        //缓存 alpha 掩码
        Bitmap scaledAlphaMask = Bitmap.createScaledBitmap(src, Math.round(w * scalar), Math.round(h * scalar), true);
        mask = toAlphaMask(scaledAlphaMask);
        if (!TextUtils.isEmpty(filePath)) {
            ImageCache.getInstance(context).put(cacheFilePath, new BitmapDrawable(context.getResources(), mask));
        }

        // createScaledBitmap can hand back src itself when the size is unchanged, and that bitmap
        // belongs to the caller, so only a separate scaled copy is recycled.
        if (scaledAlphaMask != src) {
            scaledAlphaMask.recycle();
        }

        return mask;
    }
}
