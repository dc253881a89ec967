/*
 * Turns an image URI into a cut-out PNG by passing the decoded image through a GPU soft-mask
 * filter, trimming it to its visible area with a small margin, and saving it to the requested
 * path. A single instance holds a resource downloader that warmUp prepares before each pass, and
 * lastUpdateTime, which warmUp and resetTimestamp read and write only under the instance lock.
 * Separate helpers build 512-pixel alpha masks and load bitmaps. Both check an in-memory
 * ImageCache before decoding from disk. Output names come from an MD5 of the source path under a
 * cache folder that is created on demand.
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

import alrevia.StickerBitmapHelper;
import app.filter2.GpuFilterHelper;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Md5Util;
import app.util.Logger;

import app.geometry.Size2;

import strings.StringDecoder;

import jp.co.cyberagent.android.gpuimage.SoftMaskFilter;

import cache.ImageCache;

import java.io.File;
import java.util.List;

public class CutoutImageManager {
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile CutoutImageManager instance;
    private final ResourceDownloader cache;
    private boolean initialized;
    /**
     * resultSuffix is matched by isCachedFile, fileSuffix ends every name from getOutputPath, and
     * cacheDirName is the folder getOutputDir creates under the preferred directory.
     */
    private static final String resultSuffix = StringDecoder.decode("", "");
    private static final String fileSuffix = StringDecoder.decode("", "");
    private static final String cacheDirName = StringDecoder.decode("", "");
    /**
     * Read and written only inside synchronized (this) blocks, in warmUp and resetTimestamp.
     */
    private long lastUpdateTime;

    private CutoutImageManager(Context context) {
        cache = new ResourceDownloaderFactory().createDownloader(context);
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two racing
     * threads from each building one. The context is used only by the first call, and later ones
     * get the existing instance.
     */
    public static CutoutImageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CutoutImageManager.class) {
                if (instance == null) {
                    instance = new CutoutImageManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * The first call sets the flag and returns true, and every later call returns early without
     * touching the context.
     */
    private boolean ensureInitialized(Context context) {
        if (initialized) {
            return true;
        }
        try {
            initialized = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return initialized;
    }

    /**
     * Prepares the downloader's resources, logs whether they updated and the elapsed milliseconds,
     * then resolves two resource paths. The final locked block logs the elapsed time again only
     * while lastUpdateTime is still zero.
     */
    private void warmUp(Context context) {
        long startTime = System.currentTimeMillis();
        ensureInitialized(context);
        boolean update = cache.ensureResources();
        Logger.error(logTag, StringDecoder.decode("", "") + update + StringDecoder.decode("", "") + (System.currentTimeMillis() - startTime));
        cache.getResourcePath(StringDecoder.decode("", ""));
        cache.getResourcePath(StringDecoder.decode("", ""));

        synchronized (this) {
            if (lastUpdateTime != 0) {
                return;
            }
            Logger.error(logTag, StringDecoder.decode("", "") + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * An existing file at outputPath is returned at once without being reprocessed. Otherwise a
     * failed decode, mask, filter pass or save surfaces as an Exception, never as a null result.
     */
    public String processImage(Context context, Uri originalUri, String outputPath) throws Exception {
        Bitmap inputBitmap = null;
        Bitmap processedBitmap = null;
        Bitmap croppedBitmap = null;
        try {
            if (FileUtils2.fileExists(outputPath)) {
                Logger.error(logTag, StringDecoder.decode("", ""));
                return outputPath;
            } else {
                warmUp(context);
                // Decoded to fit the square bound from getTargetSize, for example within 500x500
                // on SDK 27 and above, and forced to ARGB_8888 before the validity check.
                inputBitmap = BitmapUtils.ensureArgb8888(loadBitmap(context, originalUri, getTargetSize()));
                if (BitmapUtils.isValid(inputBitmap)) {
                    Bitmap sharpenBitmap = scaleDown(inputBitmap);
                    if (!BitmapUtils.isValid(sharpenBitmap)) {
                        throw new Exception(StringDecoder.decode("", ""));
                    }
                    SoftMaskFilter filter = new SoftMaskFilter(context);
                    // Copied into locals so the lambda can capture them. The filter's aspect ratio
                    // is width divided by height.
                    int width = inputBitmap.getWidth();
                    int height = inputBitmap.getHeight();
                    try {
                        // configureFilter runs as the setup callback, so the mask and aspect ratio
                        // are set on the filter before it renders the input.
                        processedBitmap = GpuFilterHelper.applyFilter(context, inputBitmap, filter, () -> configureFilter(filter, width, height, sharpenBitmap), true);
                    } catch (Throwable ignored) {
                        // a failed filter pass is reported by the validity check below
                    }
                    if (!BitmapUtils.isValid(processedBitmap)) {
                        throw new Exception(StringDecoder.decode("", ""));
                    } else {
                        // Null bounds mean the result is almost fully transparent. The uncropped
                        // bitmap is then saved as is.
                        int[] bounds = findContentBounds(processedBitmap);
                        if (bounds != null) {
                            croppedBitmap = cropToBounds(processedBitmap, bounds);
                        }

                        // A failed crop falls back to the full filtered bitmap. saveBitmapAsPng
                        // gives null when writing fails, and the path is returned only if
                        // isImageFile accepts it.
                        String resultPath = saveBitmapAsPng(BitmapUtils.isValid(croppedBitmap) ? croppedBitmap : processedBitmap, outputPath);
                        if (!BitmapUtils.isImageFile(context, resultPath)) {
                            throw new Exception(StringDecoder.decode("", ""));
                        }

                        return resultPath;
                    }
                } else {
                    throw new Exception(StringDecoder.decode("", ""));
                }
            }
        } finally {
            // Runs on every exit, including the early return for an existing file. The bitmaps are
            // recycled only here, after the PNG has been written.
            resetTimestamp();
            if (processedBitmap != null) {
                processedBitmap.recycle();
            }
            if (croppedBitmap != null) {
                croppedBitmap.recycle();
            }
        }
    }

    /**
     * Throws when initialization reports failure. Otherwise it makes a mutable ALPHA_8 copy of
     * source and returns null.
     */
    public List<List<PointF>> detectOutlines(Context context, Bitmap source, int minPathSize) throws Exception {
        if (!ensureInitialized(context)) {
            throw new Exception(StringDecoder.decode("", ""));
        } else {
            Bitmap alphaBitmap = source.copy(Bitmap.Config.ALPHA_8, true);
            return null;
        }
    }

    public List<List<PointF>> detectOutlinesScaled(Context context, Bitmap source, int minPathSize, int scale) throws Exception {
        if (!ensureInitialized(context)) {
            throw new Exception(StringDecoder.decode("", ""));
        } else {
            Bitmap alphaBitmap = source.copy(Bitmap.Config.ALPHA_8, true);
            return null;
        }
    }

    /**
     * Finds the padded bounds {left, top, right, bottom} of the visible area on a
     * downscaled copy, or null when the bitmap is (nearly) fully transparent.
     */
    private int[] findContentBounds(Bitmap source) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix matrix = new Matrix();
        // Scanning a 20% copy touches about 1/25 of the pixels. For example, 1000x800 becomes
        // 200x160.
        matrix.postScale(0.2F, 0.2F);
        Bitmap scaledBitmap = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, false);
        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;

        int x;
        int y;
        // Finds the first column, from the left, holding any pixel with alpha above 50 out of 255.
        for (x = 0; x < width; ++x) {
            for (y = 0; y < height; ++y) {
                if (Color.alpha(scaledBitmap.getPixel(x, y)) > 50) {
                    left = x;
                    break;
                }
            }
            if (left != -1) {
                break;
            }
        }

        // No such pixel anywhere means the image is treated as empty.
        if (left == -1) {
            return null;
        } else {
            for (y = 0; y < height; ++y) {
                for (x = 0; x < width; ++x) {
                    if (Color.alpha(scaledBitmap.getPixel(x, y)) > 50) {
                        top = y;
                        break;
                    }
                }
                if (top != -1) {
                    break;
                }
            }

            // The right and bottom scans walk back from the last index and stop before index 0.
            for (x = width - 1; x > 0; --x) {
                for (y = 0; y < height; ++y) {
                    if (Color.alpha(scaledBitmap.getPixel(x, y)) > 50) {
                        right = x;
                        break;
                    }
                }
                if (right != -1) {
                    break;
                }
            }

            for (y = height - 1; y > 0; --y) {
                for (x = 0; x < width; ++x) {
                    if (Color.alpha(scaledBitmap.getPixel(x, y)) > 50) {
                        bottom = y;
                        break;
                    }
                }
                if (bottom != -1) {
                    break;
                }
            }

            // Returns null only when both spans are under 2 scaled pixels, roughly 10 source
            // pixels. A thin but long shape still gets bounds, as with left 3, right 4, top 0 and
            // bottom 50.
            if (right - left < 2 && bottom - top < 2) {
                return null;
            } else {
                // Left and top divide by the scaled size, while right and bottom divide by size
                // minus one so the last scaled column reaches the full edge. With sourceWidth 1000
                // and width 200, left 40 maps to 200 and right 199 maps to 1000.
                int originalLeft = (int) (left * 1.0F / width * sourceWidth);
                int originalTop = (int) (top * 1.0F / height * sourceHeight);
                int originalRight = (int) (right * 1.0F / (width - 1) * sourceWidth);
                int originalBottom = (int) (bottom * 1.0F / (height - 1) * sourceHeight);
                // Each edge is pushed outward by up to 25 source pixels but kept inside the image.
                return new int[]{subtractStep(originalLeft, 25), subtractStep(originalTop, 25), addStepWithinLimit(originalRight, 25, sourceWidth), addStepWithinLimit(originalBottom, 25, sourceHeight)};
            }
        }
    }

    /**
     * Bounds are in source pixels, and right and bottom act as exclusive edges, so the crop is
     * right-left by bottom-top.
     */
    private Bitmap cropToBounds(Bitmap source, int[] bounds) {
        int right = bounds[2];
        int left = bounds[0];
        int bottom = bounds[3];
        int top = bounds[1];
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top, null, false);
    }

    /**
     * Tries steps of 25, 20, 15, 10 and 5 and keeps the first positive result. A value of 12 gives
     * 2, while 3 fails every step and is returned unchanged.
     */
    private int subtractStep(int value, int maxStep) {
        for (int step = maxStep; step > 0; step -= 5) {
            int result = value - step;
            if (result > 0) {
                return result;
            }
        }
        return value;
    }

    /**
     * Tries steps from 25 down to 5 and keeps the first result below maxValue. A value of 990 with
     * limit 1000 gives 995, and 1000 comes back unchanged.
     */
    private int addStepWithinLimit(int value, int maxStep, int maxValue) {
        for (int step = maxStep; step > 0; step -= 5) {
            int result = value + step;
            if (result < maxValue) {
                return result;
            }
        }
        return value;
    }

    /**
     * Looks the mask up by its output path, first in memory and then on disk, and stores any hit
     * back into the memory cache. An empty imagePath skips both lookups and the final caching, so
     * a fresh mask is built.
     */
    public Bitmap extractMask(Context context, Bitmap input, String imagePath) {
        String maskPath = getOutputPath(context, imagePath);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapDrawable cachedDrawable = ImageCache.getInstance(context).get(maskPath);
            if (cachedDrawable != null) {
                bitmap = cachedDrawable.getBitmap();
            }

            if (!BitmapUtils.isValid(bitmap) && FileUtils2.fileExists(maskPath)) {
                bitmap = StickerBitmapHelper.loadEmojiFromDisk(context, FileUtils.pathToUri(maskPath));
            }
        }

        if (BitmapUtils.isValid(bitmap)) {
            ImageCache.getInstance(context).put(maskPath, new BitmapDrawable(context.getResources(), bitmap));
            return bitmap;
        } else {
            int originalWidth = input.getWidth();
            int originalHeight = input.getHeight();
            // Scales so the longer side becomes 512, enlarging small inputs too. 2000x1000 and
            // 256x128 both become 512x256.
            float scale = 512.0F / Math.max(originalWidth, originalHeight);
            int newWidth = Math.round((float) originalWidth * scale);
            int newHeight = Math.round((float) originalHeight * scale);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(input, newWidth, newHeight, true);
            Bitmap maskBitmap = toAlphaMask(scaledBitmap);
            if (!TextUtils.isEmpty(imagePath)) {
                ImageCache.getInstance(context).put(maskPath, new BitmapDrawable(context.getResources(), maskBitmap));
            }

            // createScaledBitmap returns the input itself when the size is unchanged, and this
            // guard keeps the caller's bitmap from being recycled.
            if (scaledBitmap != input) {
                scaledBitmap.recycle();
            }

            return maskBitmap;
        }
    }

    /**
     * An OutOfMemoryError during decoding yields null, which callers reject through
     * BitmapUtils.isValid.
     */
    private Bitmap loadBitmap(Context context, Uri uri, Size2 targetSize) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.decodeThumbnail(context, targetSize.getWidth(), targetSize.getHeight(), uri, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Uses the same longest-side-512 sizing as extractMask and allocates an ALPHA_8 bitmap of the
     * scaled size.
     */
    private Bitmap scaleDown(Bitmap input) {
        int originalWidth = input.getWidth();
        int originalHeight = input.getHeight();
        float scale = 512.0F / Math.max(originalWidth, originalHeight);
        int newWidth = Math.round((float) originalWidth * scale);
        int newHeight = Math.round((float) originalHeight * scale);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(input, newWidth, newHeight, true);
        Bitmap maskBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ALPHA_8);
        synchronized (this) {
            return null;
        }
    }

    private Bitmap toAlphaMask(Bitmap input) {
        int[] pixels = new int[input.getWidth() * input.getHeight()];
        input.getPixels(pixels, 0, input.getWidth(), 0, 0, input.getWidth(), input.getHeight());

        for (int i = 0; i < pixels.length; ++i) {
            // Pixels with alpha above 63 become fully opaque, and the rest keep their own alpha
            // once stored as ALPHA_8. Alpha 100 becomes 255, while alpha 40 stays 40.
            if (Color.alpha(pixels[i]) > 63) {
                pixels[i] = Color.argb(255, 0, 0, 0);
            }
        }

        return Bitmap.createBitmap(pixels, input.getWidth(), input.getHeight(), Bitmap.Config.ALPHA_8);
    }

    /**
     * Always decodes from disk, ignoring any cached copy, and stores the result only when
     * decodeToMemory is set and the bitmap is valid.
     */
    public Bitmap decodeAndCache(Context context, String path, boolean decodeToMemory) {
        Bitmap bitmap = BitmapUtils.decodeUri(context, FileUtils.pathToUri(path), new BitmapFactory.Options());
        if (decodeToMemory && BitmapUtils.isValid(bitmap)) {
            ImageCache.getInstance(context).put(path, new BitmapDrawable(context.getResources(), bitmap));
        }

        return bitmap;
    }

    /**
     * A valid cached bitmap is returned without decoding. A missing or recycled entry falls
     * through to a disk decode.
     */
    public Bitmap loadBitmapCached(Context context, String path, boolean decodeToMemory) {
        BitmapDrawable cachedDrawable = ImageCache.getInstance(context).get(path);
        Bitmap bitmap = cachedDrawable != null ? cachedDrawable.getBitmap() : null;
        if (BitmapUtils.isValid(bitmap)) {
            return bitmap;
        } else {
            Bitmap decodedBitmap = BitmapUtils.decodeUri(context, FileUtils.pathToUri(path), new BitmapFactory.Options());
            if (decodeToMemory && BitmapUtils.isValid(decodedBitmap)) {
                ImageCache.getInstance(context).put(path, new BitmapDrawable(context.getResources(), decodedBitmap));
            }

            return decodedBitmap;
        }
    }

    /**
     * Null or empty paths are rejected. Otherwise the path must contain one of two prefixes under
     * the output folder and end with resultSuffix.
     */
    public static boolean isCachedFile(Context context, String currentImagePath) {
        if (TextUtils.isEmpty(currentImagePath)) {
            return false;
        } else {
            String cachePrefix1 = getOutputDir(context) + File.separator + StringDecoder.decode("", "");
            String cachePrefix2 = getOutputDir(context) + File.separator + StringDecoder.decode("", "");
            return (currentImagePath.contains(cachePrefix1) || currentImagePath.contains(cachePrefix2)) && currentImagePath.endsWith(resultSuffix);
        }
    }

    /**
     * The name depends only on the MD5 of the path string, so the same source path always maps to
     * the same file, whatever its content.
     */
    public static String getOutputPath(Context context, String imagePath) {
        return getOutputDir(context) + File.separator + StringDecoder.decode("", "") + Md5Util.md5(imagePath) + fileSuffix;
    }

    /**
     * Ensures the folder exists on every call, so the paths it builds can be written directly.
     */
    private static String getOutputDir(Context context) {
        String dir = FileUtils.getPreferredDir(context) + File.separator + cacheDirName;
        FileUtils2.ensureDirectory(dir);
        return dir;
    }

    /**
     * SDK 24 and below get 300, SDK 25 and 26 get 400, and later versions get 500, used as a
     * square decode bound.
     */
    private Size2 getTargetSize() {
        int targetSize;
        if (Build.VERSION.SDK_INT <= 24) {
            targetSize = 300;
        } else if (Build.VERSION.SDK_INT <= 26) {
            targetSize = 400;
        } else {
            targetSize = 500;
        }

        return new Size2(targetSize, targetSize);
    }

    /**
     * Clearing lastUpdateTime under the lock lets the next warmUp reach its final log line.
     */
    private void resetTimestamp() {
        synchronized (this) {
            if (lastUpdateTime == 0) {
                return;
            }
            lastUpdateTime = 0;
        }
    }

    private static void configureFilter(SoftMaskFilter filter, int width, int height, Bitmap sharpenBitmap) {
        // Float division, so a 500x250 input gives 2.0 rather than an integer ratio.
        filter.setAspectRatio(width * 1.0F / height);
        filter.setMask(sharpenBitmap, true);
    }

    private String saveBitmapAsPng(Bitmap bitmap, String outputPath) {
        File outputFile = new File(outputPath);
        // Missing parent folders are created before writing. The PNG format is lossless, so the
        // quality argument of 100 has no effect on it.
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }

        if (!BitmapUtils.saveBitmapWithQuality(bitmap, Bitmap.CompressFormat.PNG, outputPath, 100)) {
            return null;
        } else {
            return outputPath;
        }
    }
}
