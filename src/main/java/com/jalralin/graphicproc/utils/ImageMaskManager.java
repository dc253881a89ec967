/*
 * Builds, crops, saves and caches image masks. processImage decodes a Uri at a size that depends
 * on the API level, runs SoftMaskFilter through GpuFilterHelper with a downscaled copy as the mask
 * input, and trims the result to its opaque area. It then writes the result as a PNG, and its
 * finally block releases the lock and recycles the bitmaps. Static helpers derive cache paths from
 * a hex digest of the source path. getOrCreateMask tries the in-memory ImageCache first, then the
 * file on disk, and only then builds an alpha mask from a copy scaled to 512 pixels. One shared
 * instance comes from getInstance. pendingStartTime is read and written only inside
 * synchronized(this).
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

import cache.ImageCache;
import app.filter2.GpuFilterHelper;
import geometry.IntSize;
import app.graphic.edit.BitmapDecoder;
import jp.co.cyberagent.android.gpuimage.SoftMaskFilter;
import strings.StringDecoder;
import app.util.AppLog;
import app.util.ImageUtils;
import app.util.DigestUtils;
import app.util.FileUtils;
import app.util.FileUtils2;

import java.io.File;
import java.util.List;

public class ImageMaskManager {

    private static final String logTag = StringDecoder.decode("", "");
    /**
     * isCachedFile requires a path to end with cachedPathSuffix, while getCachePath appends
     * fileSuffix to every generated file name.
     */
    private static final String cachedPathSuffix = StringDecoder.decode("", "");
    private static final String fileSuffix = StringDecoder.decode("", "");
    private static final String cacheDirName = StringDecoder.decode("", "");

    /**
     * Created once per instance, and warmUp asks it to ensure resources before each processing
     * run.
     */
    private final ResourceDownloader store;
    private boolean initialized;
    /**
     * Zero means no pending run, and releaseLock resets it to zero; warmUp skips its final log
     * while it is nonzero.
     */
    private long pendingStartTime;

    private ImageMaskManager(Context context) {
        this.store = new ResourceDownloaderFactory().createDownloader(context);
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ImageMaskManager instance;

    /**
     * Only the first call's Context reaches the constructor, and later calls ignore their
     * argument.
     */
    public static ImageMaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageMaskManager.class) {
                if (instance == null) {
                    instance = new ImageMaskManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns outPath unchanged when that file already exists, so an existing mask is not rebuilt.
     * Otherwise each failed stage throws, and the finally block still runs.
     */
    public String processImage(Context context, Uri uri, String outPath) throws Exception {
        Bitmap mask = null, defaultbit = null;
        try {
            if (FileUtils2.fileExists(outPath)) {
                AppLog.error(logTag, StringDecoder.decode("", ""));
                return outPath;
            }
            warmUp(context);
            // The decode bound is 400x400 on API 26 and below and 500x500 above.
            IntSize size = createTargetSize();
            // decodeBitmap yields null after an OutOfMemoryError, and that null flows into
            // convertToArgb8888 and the check below.
            Bitmap mBitmap = decodeBitmap(context, uri, size);
            mBitmap = ImageUtils.convertToArgb8888(mBitmap);
            if (!ImageUtils.isBitmapValid(mBitmap)) {
                throw new Exception(StringDecoder.decode("", ""));
            }
            Bitmap smallBitmap = downscale(mBitmap);
            if (!ImageUtils.isBitmapValid(smallBitmap)) {
                throw new Exception(StringDecoder.decode("", ""));
            }
            SoftMaskFilter intensFilter = new SoftMaskFilter(context);
            // Copied into effectively final locals because the lambda below captures them.
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            try {
                // The lambda sets the full image's aspect ratio and the small bitmap on the
                // filter. Any Throwable from the helper, including OutOfMemoryError, is swallowed
                // and leaves mask null, which the next check rejects.
                mask = GpuFilterHelper.applyFilter(context, mBitmap, intensFilter, () -> applyProgress(intensFilter, width, height, smallBitmap), true);
            } catch (Throwable ignored) {
                // a failed filter pass leaves the mask empty and is reported below
            }
            if (!ImageUtils.isBitmapValid(mask)) {
                throw new Exception(StringDecoder.decode("", ""));
            }
            // bounds is null when no pixel passes the alpha threshold or the opaque area is tiny,
            // and then the uncropped mask is saved.
            int[] bounds = getCropBounds(mask);
            if (bounds != null) {
                defaultbit = cropBitmap(mask, bounds);
            }
            outPath = saveBitmap(ImageUtils.isBitmapValid(defaultbit) ? defaultbit : mask, outPath);
            if (!ImageUtils.isImageFile(context, outPath)) {
                throw new Exception(StringDecoder.decode("", ""));
            }
            return outPath;
        } finally {
            // Runs on success and on every exception. Both bitmaps are recycled because the method
            // returns only a path.
            releaseLock();
            if (mask != null) {
                mask.recycle();
            }
            if (defaultbit != null) {
                defaultbit.recycle();
            }
        }
    }

    /**
     * Example: a 1000x500 image gives an aspect ratio of 2.0.
     */
    private static void applyProgress(SoftMaskFilter filter, int width, int height, Bitmap smallBitmap) {
        float factor = width * 1.0f / height;
        filter.setAspectRatio(factor);
        filter.setMask(smallBitmap, true);
    }

    /**
     * Pixels with alpha above 0x3F become opaque black, and others keep their value. Since the
     * ALPHA_8 result keeps only alpha, 0x80 becomes 0xFF while 0x20 stays 0x20.
     */
    private Bitmap toAlphaMask(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) > 0x3F) {
                pixels[i] = Color.argb(0xFF, 0, 0, 0);
            }
        }
        Bitmap result = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ALPHA_8);
        return result;
    }

    private IntSize createTargetSize() {
        int size = Build.VERSION.SDK_INT <= 26 ? 400 : 500;
        return new IntSize(size, size);
    }

    private Bitmap downscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetSize = 512;
        // Fits the longer side to 512. For example, 2000x1000 gives a scale of 0.256 and a 512x256
        // copy, while smaller images are scaled up.
        float scale = targetSize * 1.0f / Math.max(width, height);
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
                Math.round(height * scale), true);
        int smallWidth = smallBitmap.getWidth();
        int smallHeight = smallBitmap.getHeight();
        Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ALPHA_8);
        synchronized (this) {
            return null;
        }
    }

    /**
     * Catches only OutOfMemoryError, so other decoder exceptions propagate to processImage's
     * caller.
     */
    private Bitmap decodeBitmap(Context context, Uri uri, IntSize size) {
        Bitmap decoded = null;
        try {
            decoded = ImageUtils.decodeScaledUriWithConfig(context, size.getWidth(), size.getHeight(), uri, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return decoded;
    }

    // Finds the opaque area on a copy scaled to a fifth and maps it back with a margin.
    private int[] getCropBounds(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scanning a copy at a fifth of the size needs about 25 times fewer getPixel calls; a
        // 500x400 mask is scanned as 100x80.
        float scaleFactor = 0.2f;
        matrix.postScale(scaleFactor, scaleFactor);
        Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix,
                false);
        int width = resized.getWidth();
        int height = resized.getHeight();
        // Alpha must exceed 50 of 255 for a pixel to count as content.
        int alphaThreshold = 50;
        // left is the first column, scanning from the left, that holds a qualifying pixel. If it
        // stays -1, the image has no content and null is returned before the other scans.
        int left = -1;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (Color.alpha(resized.getPixel(x, y)) > alphaThreshold) {
                    left = x;
                    break;
                }
            }
            if (left != -1) {
                break;
            }
        }
        if (left == -1) {
            return null;
        }
        int top = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(resized.getPixel(x, y)) > alphaThreshold) {
                    top = y;
                    break;
                }
            }
            if (top != -1) {
                break;
            }
        }
        int right = -1;
        for (int x = width - 1; x > 0; x--) {
            for (int y = 0; y < height; y++) {
                if (Color.alpha(resized.getPixel(x, y)) > alphaThreshold) {
                    right = x;
                    break;
                }
            }
            if (right != -1) {
                break;
            }
        }
        int bottom = -1;
        for (int y = height - 1; y > 0; y--) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(resized.getPixel(x, y)) > alphaThreshold) {
                    bottom = y;
                    break;
                }
            }
            if (bottom != -1) {
                break;
            }
        }
        int pixelThreshold = 2;
        // Returns null only when both spans are under 2 scaled pixels, such as a single-pixel
        // blob. A thin line that is long in one direction still gets bounds.
        if ((right - left) < pixelThreshold && (bottom - top) < pixelThreshold) {
            return null;
        }
        int originalSide = originalWidth;
        // Left and top divide by the full size, while right and bottom divide by size-1, so the
        // last scaled column maps to the original edge. With width 100 and an original of 500,
        // right 99 gives 1.0 and 500, and left 10 gives 0.1 and 50.
        float scaleX = left * 1.0f / width;
        float scaleY = top * 1.0f / height;
        float scaleRight = right * 1.0f / (width - 1);
        float scaleBottom = bottom * 1.0f / (height - 1);
        int fineLeft = (int) (scaleX * originalSide);
        int fineTop = (int) (scaleY * originalHeight);
        int fineRight = (int) (scaleRight * originalWidth);
        int fineBottom = (int) (scaleBottom * originalHeight);
        // Adds a margin of up to 25 pixels on each side, stepping down by 5 until it fits inside
        // the bitmap.
        int offset = 25;
        fineLeft = shrinkCoordinate(fineLeft, offset);
        fineTop = shrinkCoordinate(fineTop, offset);
        fineRight = expandCoordinate(fineRight, offset, originalWidth);
        fineBottom = expandCoordinate(fineBottom, offset, originalHeight);
        return new int[] { fineLeft, fineTop, fineRight, fineBottom };
    }

    /**
     * Tries value-25, -20, and so on down to -5, and returns the first result above zero. For
     * example, 12 gives 2 via offset 10, and 3 stays 3.
     */
    private int shrinkCoordinate(int value, int maxOffset) {
        for (int offset = maxOffset; offset > 0; offset -= 5) {
            int candidate = value - offset;
            if (candidate > 0) {
                return candidate;
            }
        }
        return value;
    }

    /**
     * Mirror of shrinkCoordinate against upperBound. With upperBound 500, 490 tries 515, 510, 505
     * and 500, then returns 495, while 499 stays 499.
     */
    private int expandCoordinate(int value, int maxOffset, int upperBound) {
        for (int offset = maxOffset; offset > 0; offset -= 5) {
            int candidate = value + offset;
            if (candidate < upperBound) {
                return candidate;
            }
        }
        return value;
    }

    /**
     * bounds holds left, top, right and bottom. The width and height are right-left and
     * bottom-top, so the right and bottom pixel rows themselves fall outside the crop.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int[] bounds) {
        return Bitmap.createBitmap(bitmap, bounds[0], bounds[1], bounds[2] - bounds[0],
                bounds[3] - bounds[1], null, false);
    }

    /**
     * Initializes, asks the downloader to ensure resources, logs the outcome with elapsed time,
     * then looks up two resource paths.
     */
    private void warmUp(Context context) {
        long start = System.currentTimeMillis();
        ensureInitialized(context);
        boolean downloaded = store.ensureResources();
        AppLog.error(logTag, StringDecoder.decode("", "") + downloaded + StringDecoder.decode("", "") + (System.currentTimeMillis() - start));
        store.getResourcePath(StringDecoder.decode("", ""));
        store.getResourcePath(StringDecoder.decode("", ""));
        synchronized (this) {
            if (pendingStartTime != 0) {
                return;
            }
            AppLog.error(logTag, StringDecoder.decode("", "") + (System.currentTimeMillis() - start));
        }

    }

    /**
     * Once initialized is set, later calls return true immediately. The flag is read and written
     * without synchronization.
     */
    private boolean ensureInitialized(Context context) {
        if (initialized) {
            return true;
        }
        boolean result = false;
        try {
            result = true;
            initialized = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * True only for a non-empty path that contains one of two subfolders of the cache directory
     * and ends with cachedPathSuffix. Each call also creates the cache directory through
     * getCacheDir.
     */
    public static boolean isCachedFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String temp01 = getCacheDir(context) + File.separator + StringDecoder.decode("", "");
        String temp02 = getCacheDir(context) + File.separator + StringDecoder.decode("", "");
        if (!path.contains(temp01) && !path.contains(temp02)) {
            return false;
        }
        if (!path.endsWith(cachedPathSuffix)) {
            return false;
        }

        return true;
    }

    /**
     * Creates missing parent directories, then writes a PNG, which ignores the quality value
     * because it is lossless. Returns null when the save reports failure.
     */
    private String saveBitmap(Bitmap maskBitmap, String outPath) {
        File file = new File(outPath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return ImageUtils.saveBitmapWithQuality(maskBitmap, Bitmap.CompressFormat.PNG, outPath, 100) ? outPath : null;
    }

    /**
     * Every call makes sure the directory exists before the path is returned.
     */
    private static String getCacheDir(Context context) {
        String cacheDir = FileUtils.getPreferredDir(context) + File.separator + cacheDirName;
        FileUtils2.ensureDirectory(cacheDir);
        return cacheDir;
    }

    /**
     * The name is a fixed prefix, the hex digest of path and fileSuffix, so the same source path
     * always maps to the same cache file.
     */
    public static String getCachePath(Context context, String path) {
        String rootPath = getCacheDir(context);
        String md5 = DigestUtils.digestHex(path);
        String fileName = StringDecoder.decode("", "") + md5 + fileSuffix;
        return rootPath + File.separator + fileName;
    }

    /**
     * A valid bitmap already in ImageCache is returned without decoding. Otherwise the file is
     * decoded, and the bitmap is cached only when cache is true and the decode is valid.
     */
    public Bitmap loadBitmap(Context context, String path, boolean cache) {
        Bitmap maskBitmap = null;

        BitmapDrawable drawable = ImageCache.getInstance(context).get(path);
        if (drawable != null) {
            maskBitmap = drawable.getBitmap();
        }
        if (ImageUtils.isBitmapValid(maskBitmap)) {
            return maskBitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        maskBitmap = ImageUtils.decodeUri(context, FileUtils.pathToUri(path), options);
        if (cache && ImageUtils.isBitmapValid(maskBitmap)) {
            BitmapDrawable drawableCache = new BitmapDrawable(context.getResources(), maskBitmap);
            ImageCache.getInstance(context).put(path, drawableCache);
        }
        return maskBitmap;
    }

    /**
     * Always decodes from disk without looking in ImageCache, and stores the result under path
     * when cache is true.
     */
    public Bitmap loadAndCacheBitmap(Context context, String path, boolean cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap maskBitmap = ImageUtils.decodeUri(context, FileUtils.pathToUri(path), options);
        if (cache && ImageUtils.isBitmapValid(maskBitmap)) {
            BitmapDrawable drawableCache = new BitmapDrawable(context.getResources(), maskBitmap);
            ImageCache.getInstance(context).put(path, drawableCache);
        }
        return maskBitmap;
    }

    /**
     * Uses the same monitor that warmUp reads pendingStartTime under, and is called from
     * processImage's finally block.
     */
    private void releaseLock() {
        synchronized (this) {
            if (pendingStartTime == 0) {
                return;
            }
            pendingStartTime = 0;
        }
    }

    public List<List<PointF>> detectContours(Context context, Bitmap bitmap, int maxPts) throws Exception {
        // Throws when ensureInitialized reports false.
        if (!ensureInitialized(context)) {
            throw new Exception(StringDecoder.decode("", ""));
        }
        Bitmap.Config conf = Bitmap.Config.ALPHA_8;
        bitmap.copy(conf, true);
        return null;
    }

    public List<List<PointF>> detectContoursInRange(Context context, Bitmap bitmap, int minPts, int maxPts) throws Exception {
        if (!ensureInitialized(context)) {
            throw new Exception(StringDecoder.decode("", ""));
        }
        Bitmap.Config conf = Bitmap.Config.ALPHA_8;
        bitmap.copy(conf, true);
        return null;
    }

    /**
     * Lookup order is the ImageCache entry under the mask path, then the mask file on disk, then a
     * fresh alpha mask built from bitmap. Both stored lookups are skipped when imagePath is empty.
     */
    public Bitmap getOrCreateMask(Context context, Bitmap bitmap, String imagePath) {
        String maskPath = getCachePath(context, imagePath);
        Bitmap mask = null;
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapDrawable drawable = ImageCache.getInstance(context).get(maskPath);
            if (drawable != null) {
                mask = drawable.getBitmap();
            }
            if (!ImageUtils.isBitmapValid(mask) && FileUtils2.fileExists(maskPath)) {
                mask = BitmapDecoder.decode(context, FileUtils.pathToUri(maskPath));
            }
        }
        // A mask found in memory or on disk is put back into ImageCache so that the next call hits
        // memory.
        if (ImageUtils.isBitmapValid(mask)) {
            BitmapDrawable drawableCache = new BitmapDrawable(context.getResources(), mask);
            ImageCache.getInstance(context).put(maskPath, drawableCache);
            return mask;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetSize = 512;
        float factor = 1.0f * targetSize / Math.max(width, height);
        // Scales the longer side to 512, so 1024x768 becomes 512x384.
        Bitmap maskSource = Bitmap.createScaledBitmap(bitmap, Math.round(width * factor), Math.round(height * factor), true);
        mask = toAlphaMask(maskSource);
        // The new mask is cached in memory only and is not written to maskPath.
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapDrawable drawableCache = new BitmapDrawable(context.getResources(), mask);
            ImageCache.getInstance(context).put(maskPath, drawableCache);
        }
        // createScaledBitmap can return the input itself when the size is unchanged, so only a
        // distinct copy is recycled.
        if (maskSource != bitmap) {
            maskSource.recycle();
        }
        return mask;
    }
}
