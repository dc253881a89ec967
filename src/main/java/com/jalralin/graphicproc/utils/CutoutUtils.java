/*
 * Process-wide singleton that cuts a subject out of an image and writes it as a PNG, plus helpers
 * for cut-out masks and cached bitmaps. cutoutToFile runs fixed stages in order: reuse an existing
 * output, load models, decode a size-limited source, build a mask, render it through a filter,
 * crop to the opaque area, save, and verify. Each stage throws with its own message on failure.
 * The finally block always releases the native context and recycles the intermediate bitmaps.
 * Masks are cached in ImageCacheManager and on disk under a hash-named file in the cache
 * directory.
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

import app.filter2.GpuFilterHelper;

import cache.ImageCache;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.SoftMaskFilter;

import app.geometry.Size2;

import alrevia.StickerBitmapHelper;

import app.util3.FileUtils;
import app.util3.AppUtils;
import app.util.Md5Util;
import app.util.Logger;

/**
 * 抠图工具类
 * 集成AI自动抠图功能
 */
public class CutoutUtils {
    /**
     * volatile so that getInstance's double-checked locking never lets another thread see a partly
     * built instance.
     */
    private static volatile CutoutUtils sInstance;
    // Handle of the native cutout context; 0 when none is held.
    private long nativeContext;
    /**
     * Read and set only by loadLibrary; once true, later calls skip the load block.
     */
    private boolean libraryLoaded;
    /**
     * Built once in the constructor; loadModels fetches from it and reads model paths from it on
     * every cutout.
     */
    private final ModelDownloader modelStore;

    private CutoutUtils(Context context) {
        modelStore = new ModelConfigFactory().createPortraitLoader(context);
    }

    /**
     * Only the Context from the first call builds the instance; later calls ignore their Context
     * and return the same object.
     */
    public static CutoutUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CutoutUtils.class) {
                if (sInstance == null) {
                    sInstance = new CutoutUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns outputPath unchanged if that file already exists, so the output path acts as a cache
     * key. Otherwise it produces the file or throws an Exception naming the failed stage.
     */
    public String cutoutToFile(Context context, Uri uri, String outputPath) throws Exception {
        Bitmap backgroundRemovedBitmap = null;
        Bitmap backgroundBitmap = null;
        try {
            // check output file exist
            if (FileUtils.exists(outputPath)) {
                Logger.info("CutoutUtils", "cutout bitmap is exists");
                return outputPath;
            }
            // Runs before any decoding, so model and library setup happens even if the source
            // later fails to load.
            loadModels(context);
            // Decoding is capped by createTargetSize, for example a 500x500 bound on newer API
            // levels, and decodeScaled returns null on OutOfMemoryError, which the validity check
            // below turns into "loadSrcBitmap fail".
            Bitmap source = app.util.ImageUtils.convertToArgb8888(
                    loadScaledBitmap(context, uri, createTargetSize()));
            if (!app.util.ImageUtils.isBitmapValid(source)) {
                throw new Exception("loadSrcBitmap fail");
            }
            Bitmap backgroundMask = createMaskBitmap(source);
            if (!app.util.ImageUtils.isBitmapValid(backgroundMask)) {
                throw new Exception("createMaskBitmap fail");
            }
            // The size is copied into effectively-final locals so the render lambda can capture
            // it.
            final int sourceWidth = source.getWidth();
            final int sourceHeight = source.getHeight();
            // A new filter is made for each call and captured by the lambda, so render gets a
            // filter already set up with this source's ratio and mask.
            SoftMaskFilter backgroundRemovalFilter = new SoftMaskFilter(context);
            try {
                backgroundBitmap = GpuFilterHelper.applyFilter(context,
                        source,
                        backgroundRemovalFilter,
                        () -> applyMask(backgroundRemovalFilter, sourceWidth, sourceHeight, backgroundMask),
                        true);
            } catch (Throwable ignored) {
                // A failed render leaves the bitmap unset and is reported by the check below.
            }
            if (!app.util.ImageUtils.isBitmapValid(backgroundBitmap)) {
                throw new Exception("cutoutFilter fail");
            }
            // null means no pixel was opaque enough or the opaque area was too small; the render
            // is then saved uncropped.
            int[] bounds = computeCropBounds(backgroundBitmap);
            if (bounds != null) {
                backgroundRemovedBitmap = cropBitmap(backgroundBitmap, bounds);
            }
            // Prefers the cropped bitmap and falls back to the full render when cropping was
            // skipped or produced an invalid bitmap.
            Bitmap savedBitmap = app.util.ImageUtils.isBitmapValid(backgroundRemovedBitmap) ?
                    backgroundRemovedBitmap : backgroundBitmap;

            // saveBitmapAsPng yields null instead of the path when the save fails; the written
            // file is then checked before it is returned.
            String saveFile = saveBitmapAsPng(savedBitmap, outputPath);

            if (!app.util.ImageUtils.isImageFile(context, saveFile)) {
                throw new Exception("saveOutputBitmap fail");
            }
            return saveFile;
        } finally {
            // Also runs after the early return for an existing file, so every call leaves no
            // native context held.
            releaseNativeContext();
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
            }
            if (backgroundRemovedBitmap != null) {
                backgroundRemovedBitmap.recycle();
            }
        }
    }

    /**
     * Hands the filter the source width-to-height ratio first, for example 500x400 gives 1.25, and
     * then the mask.
     */
    private static void applyMask(SoftMaskFilter backgroundRemovalFilter,
                                  int width,
                                  int height,
                                  Bitmap mask) {
        backgroundRemovalFilter.setAspectRatio((float) width / (float) height);
        backgroundRemovalFilter.setMask(mask, true);
    }

    /**
     * Loads a scaled version of the source image for processing.
     *
     * @param reqSize target size
     * @return Bitmap src
     */
    private Bitmap loadScaledBitmap(Context context, Uri sourceUri, Size2 reqSize) {
        // An OutOfMemoryError while decoding is swallowed, so callers get null and must check
        // validity themselves.
        Bitmap dst = null;
        try {
            dst = app.util.ImageUtils.decodeScaledUriWithConfig(context,
                    reqSize.getWidth(),
                    reqSize.getHeight(),
                    sourceUri,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return dst;
    }

    /**
     * Bounds are square. API level 24 (N) and below gets 300, 25 to 26 (O) gets 400, and later
     * levels get 500.
     */
    private Size2 createTargetSize() {
        // Older API levels get a smaller processing size.
        final int bitmapPixelSize;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            bitmapPixelSize = 300;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            bitmapPixelSize = 400;
        } else {
            bitmapPixelSize = 500;
        }
        return new Size2(bitmapPixelSize, bitmapPixelSize);
    }

    /**
     * Timing starts before the library load and model fetch, so both logged elapsed values include
     * that setup.
     */
    private void loadModels(Context context) {
        final long startMs = System.currentTimeMillis();

        loadLibrary(context);
        Logger.info("CutoutUtils", "fetch fetched: " + modelStore.fetchModel()
                + ", elapsedMs: " + (System.currentTimeMillis() - startMs));

        final String segModelPath = this.modelStore.getModelFilePath("seg.model");
        final String segMattingModelPath = this.modelStore.getModelFilePath("matting.model");

        // Checks the handle under the same lock that releaseNativeContext uses, and returns early
        // when a context is already held.
        synchronized (this) {
            if (nativeContext != 0) {
                return;
            }
            Logger.info("CutoutUtils", "initializeNativeContext elapsedMs: "
                    + (System.currentTimeMillis() - startMs));

        }
    }

    /**
     * Returns the flag, which decides whether the contour methods throw "loadLibrary failed".
     */
    private boolean loadLibrary(Context context) {
        if (!libraryLoaded) {
            try {
                libraryLoaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return libraryLoaded;
    }

    /**
     * Finds the opaque area of the bitmap as {left, top, right, bottom} in full-size pixels. It
     * works on a 20% copy, scanning whole columns from the left and right and whole rows from the
     * top and bottom for any pixel with alpha above 50. The result is scaled back up and widened
     * by up to 25 pixels. It returns null when nothing is opaque enough or the area is under two
     * scaled pixels both ways.
     */
    private int[] computeCropBounds(Bitmap bitmap) {
        final int SCALE_SIZE_PERCENT = 20;
        final int CROP_SIZE_PERCENT = 25;
        final int ALPHA_OFFSET = 50;
        //scale bitmap to speed up
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The 0.2 factor turns a 500x400 render into a 100x80 copy, so each pass reads about 1/25
        // of the pixels.
        matrix.postScale(SCALE_SIZE_PERCENT * 1.f / 100, SCALE_SIZE_PERCENT * 1.f / 100);
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        int scaleW = scaleBitmap.getWidth();
        int scaleH = scaleBitmap.getHeight();

        int cropLeft = -1;
        int cropTop = -1;
        int cropRight = -1;
        int cropBottom = -1;
        for (int i = 0; i < scaleW; i++) {
            for (int j = 0; j < scaleH; j++) {
                int alpha = Color.alpha(scaleBitmap.getPixel(i, j));
                if (alpha > ALPHA_OFFSET) {
                    cropLeft = i;
                    break;
                }
            }
            if (cropLeft != -1) {
                break;
            }
        }
        // No pixel with alpha above 50 anywhere means the other scans would find nothing either,
        // so the method stops here.
        if (cropLeft == -1) {
            return null;
        }

        for (int j = 0; j < scaleH; j++) {
            for (int i = 0; i < scaleW; i++) {
                int alpha = Color.alpha(scaleBitmap.getPixel(i, j));
                if (alpha > ALPHA_OFFSET) {
                    cropTop = j;
                    break;
                }
            }
            if (cropTop != -1) {
                break;
            }
        }

        for (int i = scaleW - 1; i > 0; i--) {
            for (int j = 0; j < scaleH; j++) {
                int alpha = Color.alpha(scaleBitmap.getPixel(i, j));
                if (alpha > ALPHA_OFFSET) {
                    cropRight = i;
                    break;
                }
            }
            if (cropRight != -1) {
                break;
            }
        }

        for (int j = scaleH - 1; j > 0; j--) {
            for (int i = 0; i < scaleW; i++) {
                int alpha = Color.alpha(scaleBitmap.getPixel(i, j));
                if (alpha > ALPHA_OFFSET) {
                    cropBottom = j;
                    break;
                }
            }
            if (cropBottom != -1) {
                break;
            }
        }

        // Rejects only when both width and height are under two scaled pixels; a thin but long
        // strip is still cropped.
        if (cropRight - cropLeft < 2 && cropBottom - cropTop < 2) {
            return null;
        }

        // scale to origin bitmap
        cropTop = (int) (cropTop * 1.f / scaleH * h);
        cropLeft = (int) (cropLeft * 1.f / scaleW * w);
        cropRight = (int) (cropRight * 1.f / (scaleW - 1) * w);
        cropBottom = (int) (cropBottom * 1.f / (scaleH - 1) * h);

        //increase crop boundary to avoid crop center content
        cropLeft = insetCoordinate(cropLeft, CROP_SIZE_PERCENT);
        cropTop = insetCoordinate(cropTop, CROP_SIZE_PERCENT);
        cropRight = outsetCoordinate(cropRight, CROP_SIZE_PERCENT, w);
        cropBottom = outsetCoordinate(cropBottom, CROP_SIZE_PERCENT, h);

        return new int[]{cropLeft, cropTop, cropRight, cropBottom};
    }

    /**
     * Tries value plus 25, then 20, 15, 10 and 5, and keeps the first sum strictly below limit.
     * For example, 480 with limit 500: 505 and 500 fail, so 495 is returned. A value already at
     * the limit comes back unchanged.
     */
    private int outsetCoordinate(int value, int margin, int limit) {
        int remaining = margin;
        int v = value;
        while (remaining > 0) {
            v = value + remaining;
            if (v < limit) {
                return v;
            }
            remaining -= 5;
        }
        return value;

    }

    /**
     * Tries value minus 25, then 20, 15, 10 and 5, and keeps the first result above zero. For
     * example, 12 gives 2 (12-10). Values of 5 or less come back unchanged because no step leaves
     * a positive result.
     */
    private int insetCoordinate(int value, int maxLimit) {
        int left = value;
        while (maxLimit > 0) {
            left = value - maxLimit;
            if (left > 0) {
                return left;
            }
            maxLimit -= 5;
        }
        return value;
    }

    /**
     * Bounds are {left, top, right, bottom} with right and bottom exclusive, so width and height
     * are plain differences and right may equal the bitmap width.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int[] bounds) {
        int left = bounds[0];
        int top = bounds[1];
        int right = bounds[2];
        int bottom = bounds[3];
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top, null, false);
    }

    /***
     * Scales the source and allocates a mask bitmap; no mask is produced here, so null is returned.
     */
    private Bitmap createMaskBitmap(Bitmap srcBitmap) {
        final int w = srcBitmap.getWidth();
        final int h = srcBitmap.getHeight();
        // Scales so the longer side becomes 512. For example, 500x400 uses 1.024 and gives
        // 512x410, since 409.6 rounds up.
        final float desiredScale = 512.0f / Math.max(w, h);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(srcBitmap,
                Math.round(w * desiredScale),
                Math.round(h * desiredScale),
                true);
        // The ALPHA_8 mask matches the scaled size, not the source size.
        Bitmap mask = Bitmap.createBitmap(scaleBitmap.getWidth(),
                scaleBitmap.getHeight(),
                Bitmap.Config.ALPHA_8);
        synchronized (this) {

        }
        return null;
    }

    /**
     * Checks the image cache first and decodes from the path only when no valid cached bitmap
     * exists. A decoded result is cached only when enableClone is true.
     */
    public Bitmap loadBitmap(Context context, String materialPath, boolean enableClone) {
        BitmapDrawable drawable = ImageCache.getInstance(context).get(materialPath);
        Bitmap bitmap = null;
        if (drawable != null) {
            bitmap = drawable.getBitmap();
        }
        if (app.util.ImageUtils.isBitmapValid(bitmap)) {
            return bitmap;
        }
        bitmap = decodeBitmap(context, materialPath, enableClone);
        return bitmap;
    }

    public Bitmap decodeBitmap(Context context, String materialPath, boolean enableClone) {
        Bitmap bitmap = app.util.ImageUtils.decodeUri(context,
                app.util.FileUtils.pathToUri(materialPath),
                new BitmapFactory.Options());
        // Invalid or null decodes are never cached, so a later call will try decoding again.
        if (enableClone && app.util.ImageUtils.isBitmapValid(bitmap)) {
            ImageCache.getInstance(context)
                    .put(materialPath, new BitmapDrawable(context.getResources(), bitmap));
        }
        return bitmap;
    }

    public List<List<PointF>> detectContours(Context context, Bitmap bitmap, int value) throws Exception {
        // This is the only gate shown before the copy; a false flag becomes an Exception rather
        // than a null result.
        if (!loadLibrary(context)) {
            throw new Exception("loadLibrary failed");
        }
        bitmap.copy(Bitmap.Config.ALPHA_8, true);
        return null;
    }

    public List<List<PointF>> detectContoursWithSize(Context context, Bitmap bitmap,
                                                     int width, int height) throws Exception {
        // Same gate as detectContours; width and height are not read in the code shown.
        if (!loadLibrary(context)) {
            throw new Exception("loadLibrary failed");
        }
        bitmap.copy(Bitmap.Config.ALPHA_8, true);
        return null;
    }

    /**
     * Clears the handle under the instance lock and is a no-op when it is already zero, so
     * repeated calls from cutoutToFile's finally are harmless.
     */
    private void releaseNativeContext() {
        synchronized (this) {
            if (nativeContext == 0) {
                return;
            }
            nativeContext = 0;
        }
    }

    /**
     * Pixels with alpha above 63 become opaque black; the rest keep their original value. Because
     * the result is ALPHA_8, only alpha survives: for example, alpha 64 becomes 255, while alpha
     * 40 stays 40.
     */
    private static Bitmap createAlphaMask(Bitmap bitmap) {
        int size = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < size; i++) {
            int alpha = Color.alpha(pixels[i]);
            if (alpha > 63) {
                pixels[i] = Color.argb(255, 0, 0, 0);
            }
        }
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
    }

    /**
     * Looks for a mask in memory and then on disk, keyed by the hashed mask path, but only when a
     * material path is given. A valid hit is put back into the memory cache and returned.
     * Otherwise it builds a mask from the source at 512 pixels on the longer side and caches it in
     * memory only; nothing is written to disk here.
     */
    public Bitmap getCutoutMask(Context context, Bitmap srcBitmap, String contourMaterialPath) {
        Bitmap bitmap = null;
        String maskPath = getMaskFilePath(context, contourMaterialPath);
        if (!TextUtils.isEmpty(contourMaterialPath)) {
            BitmapDrawable bitmapDrawable = ImageCache.getInstance(context).get(maskPath);
            if (bitmapDrawable != null) {
                bitmap = bitmapDrawable.getBitmap();
            }
            // The disk file is read only when the memory cache missed or held an invalid bitmap.
            if (!app.util.ImageUtils.isBitmapValid(bitmap) && FileUtils.exists(maskPath)) {
                bitmap = StickerBitmapHelper.loadEmojiFromDisk(context, app.util.FileUtils.pathToUri(maskPath));
            }
        }
        if (app.util.ImageUtils.isBitmapValid(bitmap)) {
            ImageCache.getInstance(context).put(maskPath, new BitmapDrawable(context.getResources(), bitmap));
            return bitmap;
        }
        final int w = srcBitmap.getWidth();
        final int h = srcBitmap.getHeight();
        final float desiredScale = 512.0f / Math.max(w, h);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(srcBitmap, Math.round(w * desiredScale), Math.round(h * desiredScale), true);
        Bitmap maskBitmap = createAlphaMask(scaleBitmap);
        if (!TextUtils.isEmpty(contourMaterialPath)) {
            ImageCache.getInstance(context).put(maskPath, new BitmapDrawable(context.getResources(), maskBitmap));
        }
        // createScaledBitmap can return the source itself when no resize is needed, such as a
        // source whose longer side is already 512; recycling only a distinct copy keeps the
        // caller's bitmap usable.
        if (scaleBitmap != srcBitmap) {
            scaleBitmap.recycle();
        }
        return maskBitmap;
    }

    /**
     * Creates missing parent directories first, then returns the path on success and null when
     * ImageUtils.saveBitmapWithQuality reports failure.
     */
    private static String saveBitmapAsPng(Bitmap bitmap, String savePath) {
        File file = new File(savePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return app.util.ImageUtils.saveBitmapWithQuality(bitmap,Bitmap.CompressFormat.PNG,savePath,100) ? savePath : null;
    }

    /**
     * Creates the directory on every call, so callers get a path whose directory is already made.
     */
    private static String getCutoutCacheDir(Context context) {
        String dir = AppUtils.getAppRootDir(context) + File.separator + ".cache";
        FileUtils.mkdirs(dir);
        return dir;
    }

    /**
     * The file name depends only on the hash of the material path, so the same material always
     * maps to the same mask file and the same memory-cache key used by getCutoutMask.
     */
    public static String getMaskFilePath(Context context, String materialPath) {
        String dir = getCutoutCacheDir(context);
        String fileName = "InstaShot_Cutout_Mask_" + Md5Util.md5(materialPath) + ".CutoutMask";
        return dir + File.separator + fileName;
    }

    /**
     * 判断是否是抠图素材
     */
    public static boolean isCutoutMaterial(Context context, String path) {
        // Null or empty paths are rejected before any directory work.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String prefix = getCutoutCacheDir(context) + File.separator +
                "InstaShot_";
        String cutout_prefix = getCutoutCacheDir(context) + File.separator +
                "InstaShot_Cutout_";
        // The second prefix extends the first, so any path containing it also contains the first.
        // The test therefore reduces to containing the shorter prefix and ending in ".Material".
        return (path.contains(prefix) || path.contains(cutout_prefix)) && path.endsWith(".Material");
    }
}
