/*
 * Turns an image into a cutout PNG and caches the bitmaps and masks built along the way.
 * generateCutout is the main path: it returns early if the output file already exists, then loads
 * models, decodes a size-capped ARGB_8888 source, and builds a mask. It then runs a GPU soft-mask
 * filter, crops the result to its visible bounds plus padding, and saves it as PNG. prepareMask
 * and the two loadBitmap methods share ImageCache, keyed by file path, and fall back to disk and
 * then to recomputation. The native context handle is read and cleared only while holding this
 * instance's lock.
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
import app.util3.FileUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.Md5Util;
import app.util.PathUtils;

import alrevia.StickerBitmapHelper;
import jp.co.cyberagent.android.gpuimage.SoftMaskFilter;
import cache.ImageCache;
import app.geometry.Size2;

import java.io.File;
import java.util.List;

/**
 * Process-wide singleton obtained through getInstance.
 */
public class ImageCacheManager {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile ImageCacheManager    instance;
    /**
     * Portrait model loader, created once per singleton and used by loadModels to fetch model
     * files.
     */
    private final ModelDownloader                config;
    private       boolean                        mLoadedLibrary;
    /**
     * Native handle where zero means no context; loadModels and releaseNativeContext read or clear
     * it only under this instance's lock.
     */
    private       long                           mNativeContext;

    private ImageCacheManager(Context context) {
        config = new ModelConfigFactory().createPortraitLoader(context);
    }

    /**
     * Double-checked locking: only the first caller's context builds the loader, and later
     * contexts are ignored.
     */
    public static ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Caps the decoded source size by OS level: 300x300 up to Android N, 400x400 up to O, and
     * 500x500 after that.
     */
    private Size2 getTargetSize() {
        int w;
        int h;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            w = 300;
            h = 300;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            w = 400;
            h = 400;
        } else {
            w = 500;
            h = 500;
        }
        return new Size2(w, h);
    }

    /**
     * Elapsed times are measured from the start of this call, so the second log includes the fetch
     * time.
     */
    private void loadModels(Context context) {
        long s = System.currentTimeMillis();
        loadLibrary(context);
        boolean fetched = config.fetchModel();
        Logger.error("CutoutUtils", "fetch fetched: " + fetched + ", elapsedMs: " + (System.currentTimeMillis() - s));

        config.getModelFilePath("seg.model");
        config.getModelFilePath("matting.model");
        // Checks the handle under the lock, so a context that is already set is left untouched.
        synchronized (this) {
            if (mNativeContext != 0) {
                return;
            }
            Logger.error("CutoutUtils", "initializeNativeContext elapsedMs: " + (System.currentTimeMillis() - s));
        }
    }

    /**
     * Returns outputPath as soon as a file exists there, without checking its contents; otherwise
     * it throws at the first stage whose bitmap fails ImageUtils.isBitmapValid.
     */
    public String generateCutout(Context context, Uri uri, String outputPath) throws Exception {
        Bitmap cutoutBitmap = null;
        Bitmap savedBitmap = null;
        try {
            if (FileUtils.isFileExist(outputPath)) {
                Logger.error("CutoutUtils", "cutout bitmap is exists");
                return outputPath;
            }

            loadModels(context);

            Bitmap srcBitmap = decodeSourceBitmap(context, uri, getTargetSize());
            // Decoding may return null on OutOfMemoryError, so validity is checked only after the
            // conversion.
            srcBitmap = ImageUtils.convertToArgb8888(srcBitmap);
            if (!ImageUtils.isBitmapValid(srcBitmap)) {
                throw new Exception("loadSrcBitmap fail");
            }

            Bitmap maskBitmap = createMaskBitmap(srcBitmap);
            if (!ImageUtils.isBitmapValid(maskBitmap)) {
                throw new Exception("createMaskBitmap fail");
            }
            final SoftMaskFilter filter = new SoftMaskFilter(context);
            final int w = srcBitmap.getWidth();
            final int h = srcBitmap.getHeight();
            // Any throwable from the filter leaves cutoutBitmap null, which the check below turns
            // into the cutoutFilter exception.
            try {
                // The lambda captures final copies of the source size so setMaskAndScale can set
                // the aspect ratio and mask.
                cutoutBitmap = GpuFilterHelper.applyFilter(context, srcBitmap, filter, () -> setMaskAndScale(filter, w, h, maskBitmap), true);
            } catch (Throwable ignored) {
                // a failed filter run is reported by the validity check below
            }
            if (!ImageUtils.isBitmapValid(cutoutBitmap)) {
                throw new Exception("cutoutFilter fail");
            }

            final int[] bbox = findCutoutBounds(cutoutBitmap);
            // A null box means nothing was visible enough, or the visible area was tiny; the
            // uncropped cutout is then saved instead.
            if (bbox != null) {
                savedBitmap = cropToBounds(cutoutBitmap, bbox);
            }

            String savedPath = saveMaskBitmap(ImageUtils.isBitmapValid(savedBitmap) ? savedBitmap : cutoutBitmap, outputPath);
            if (!ImageUtils.isImageFile(context, savedPath)) {
                throw new Exception("saveOutputBitmap fail");
            }
            return savedPath;
        } finally {
            releaseNativeContext();
            if (cutoutBitmap != null) {
                cutoutBitmap.recycle();
            }
            if (savedBitmap != null) {
                savedBitmap.recycle();
            }
        }
    }

    private Bitmap decodeSourceBitmap(Context context, Uri uri, Size2 size) {
        Bitmap srcBitmap;
        try {
            srcBitmap = ImageUtils.decodeScaledUriWithConfig(context, size.getWidth(), size.getHeight(), uri, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            srcBitmap = null;
        }
        return srcBitmap;
    }

    private static void setMaskAndScale(SoftMaskFilter filter, int w, int h, Bitmap mask) {
        // The ratio is width over height, for example 400x300 gives about 1.333.
        filter.setAspectRatio((w * 1.0f) / h);
        filter.setMask(mask, true);
    }

    /**
     * Sets the flag on the first call, and later calls just return it.
     */
    private boolean loadLibrary(Context context) {
        if (!mLoadedLibrary) {
            try {
                mLoadedLibrary = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mLoadedLibrary;
    }

    private void releaseNativeContext() {
        synchronized (this) {
            if (mNativeContext == 0) {
                return;
            }
            mNativeContext = 0;
        }
    }

    /**
     * Creates missing parent directories, then writes a PNG at quality 100 and returns the path on
     * success or null on failure.
     */
    private String saveMaskBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (ImageUtils.saveBitmapWithQuality(bitmap,
                Bitmap.CompressFormat.PNG, path, 100)) {
            return path;
        }
        return null;
    }

    /**
     * Creates the .cache directory under the root dir on each call, so callers can write into it
     * at once.
     */
    public static String getCacheDirectory(Context context) {
        String path = PathUtils.getRootDir(context) + File.separator + ".cache";
        FileUtils.createDirectory(path);
        return path;
    }

    /**
     * Hashing the source path gives each source one stable mask file name in the cache directory.
     */
    public static String getCutoutMaskPath(Context context, String path) {
        String dir = getCacheDirectory(context);
        String name = "InstaShot_Cutout_Mask_" + Md5Util.md5(path) + ".CutoutMask";
        return dir + File.separator + name;
    }

    // Finds the visible area on a downscaled copy and maps it back to full size with some padding.
    private int[] findCutoutBounds(Bitmap bitmap) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        float scale = 0.2f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, false);

        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();

        // Pixels count as visible only when alpha is above 50 out of 255.
        int alphaThreshold = 50;
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;

        // Scans column by column from the left and stops at the first column holding a visible
        // pixel.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = scaledBitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                if (alpha > alphaThreshold) {
                    left = x;
                    break;
                }
            }
            if (left != -1) {
                break;
            }
        }

        // If no column has a visible pixel, the image is treated as empty and no box is returned.
        if (left == -1) {
            return null;
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = scaledBitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                if (alpha > alphaThreshold) {
                    top = y;
                    break;
                }
            }
            if (top != -1) {
                break;
            }
        }

        for (int x = width - 1; x > 0; x--) {
            for (int y = 0; y < height; y++) {
                int pixel = scaledBitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                if (alpha > alphaThreshold) {
                    right = x;
                    break;
                }
            }
            if (right != -1) {
                break;
            }
        }

        for (int y = height - 1; y > 0; y--) {
            for (int x = 0; x < width; x++) {
                int pixel = scaledBitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                if (alpha > alphaThreshold) {
                    bottom = y;
                    break;
                }
            }
            if (bottom != -1) {
                break;
            }
        }

        int wThreshold = 2;
        int hThreshold = 2;
        // Returns null only when both spans are under two scaled pixels, so a thin line along one
        // axis still gets a box.
        if (right - left < wThreshold && bottom - top < hThreshold) {
            return null;
        }

        // Left and top scale by width and height, but right and bottom by width-1 and height-1, so
        // the last scaled column maps to the full edge. For example, right 99 of 100 with
        // originWidth 500 gives 500.
        left = (int) (left  * 1.0f / width * originWidth);
        top = (int) (top  * 1.0f / height * originHeight);
        right = (int) (right  * 1.0f / (width - 1) * originWidth);
        bottom = (int) (bottom  * 1.0f / (height - 1) * originHeight);

        // Pads the box by up to 25 pixels per side; the two helpers shrink the step in fives to
        // stay in range.
        final int outset = 25;
        left = insetCoordinate(left, outset);
        top = insetCoordinate(top, outset);

        right = expandCoordinate(right, outset, originWidth);
        bottom = expandCoordinate(bottom, outset, originHeight);
        return new int[]{left, top, right, bottom};
    }

    // Moves the value down by the largest step of offset, offset - 5, ... that stays above 0.
    private int insetCoordinate(int value, int offset) {
        int temp = offset;
        while (temp > 0) {
            int k = value - temp;
            if (k > 0) {
                return k;
            }
            temp -= 5;
        }
        return value;
    }

    // Moves the value up by the largest step of offset, offset - 5, ... that stays below the limit.
    private int expandCoordinate(int value, int offset, int limit) {
        int temp = offset;
        while (temp > 0) {
            int k = value + temp;
            if (k < limit) {
                return k;
            }
            temp -= 5;
        }
        return value;
    }

    /**
     * Bounds are {left, top, right, bottom} with right and bottom exclusive, so width is right
     * minus left.
     */
    private Bitmap cropToBounds(Bitmap bitmap, int[] bounds) {
        final int l = bounds[0], t = bounds[1];
        final int width = bounds[2] - l;
        final int height = bounds[3] - t;
        Bitmap cropped = Bitmap.createBitmap(bitmap, l, t, width, height, null, false);
        return cropped;
    }

    /**
     * True only for paths under the cache directory that start with the InstaShot_ prefix and end
     * in .Material, so .CutoutMask files from getCutoutMaskPath never match.
     */
    public static boolean isCutoutMaterial(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String materialPrefix = getCacheDirectory(context) + File.separator + "InstaShot_";
        String cutoutPrefix = getCacheDirectory(context) + File.separator + "InstaShot_Cutout_";
        return (path.contains(materialPrefix) || path.contains(cutoutPrefix)) && path.endsWith(".Material");
    }

    /**
     * Lookup order is memory cache, then the mask file on disk, then a mask built from srcBitmap.
     * A hit from disk is put back into the cache so the next call skips the decode.
     */
    public Bitmap prepareMask(Context context, Bitmap srcBitmap, String path) {
        final String cutoutMaskPath = getCutoutMaskPath(context, path);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapDrawable cache = ImageCache.getInstance(context).get(cutoutMaskPath);
            if (cache != null) {
                bitmap = cache.getBitmap();
            }
            if (!ImageUtils.isBitmapValid(bitmap)) {
                if (FileUtils.isFileExist(cutoutMaskPath)) {
                    bitmap = StickerBitmapHelper.loadEmojiFromDisk(context, PathUtils.toUri(cutoutMaskPath));
                }
            }
        }
        if (ImageUtils.isBitmapValid(bitmap)) {
            ImageCache.getInstance(context).put(cutoutMaskPath, new BitmapDrawable(context.getResources(), bitmap));
            return bitmap;
        }
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        // Scales the longest side to 512, for example 1024x768 becomes 512x384, and small images
        // are scaled up.
        final float scale = 512.0f / Math.max(srcWidth, srcHeight);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, Math.round(srcWidth * scale), Math.round(srcHeight * scale), true);
        bitmap = toAlphaMask(scaledBitmap);
        // With an empty path, the built mask is returned without caching.
        if (!TextUtils.isEmpty(path)) {
            ImageCache.getInstance(context).put(cutoutMaskPath, new BitmapDrawable(context.getResources(), bitmap));
        }
        // The scaled copy is recycled only when it is a separate object, so the caller's srcBitmap
        // stays usable.
        if (scaledBitmap != srcBitmap) {
            scaledBitmap.recycle();
        }
        return bitmap;
    }

    private Bitmap createMaskBitmap(Bitmap srcBitmap) {
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        // Same 512-pixel longest-side scaling as prepareMask.
        final float scale = 512.0f / Math.max(srcWidth, srcHeight);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, Math.round(srcWidth * scale), Math.round(srcHeight * scale), true);
        Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ALPHA_8);
        synchronized (this) {
            return null;
        }
    }

    /**
     * Pixels with alpha above 63 become opaque black, and the rest keep their alpha; for example,
     * alpha 64 becomes 255 and alpha 63 stays 63. ALPHA_8 then keeps only the alpha channel.
     */
    private Bitmap toAlphaMask(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        final int THRESHOLD = 63;
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) > THRESHOLD) {
                pixels[i] = Color.argb(255, 0, 0, 0);
            }
        }
        bitmap = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
        return bitmap;
    }

    /**
     * Returns a valid cached bitmap without decoding; otherwise it decodes from the path and
     * caches only when saveCache is set and the decode is valid.
     */
    public Bitmap loadBitmap(Context context, String path, boolean saveCache) {
        BitmapDrawable cache = ImageCache.getInstance(context).get(path);
        Bitmap bitmap = null;
        if (cache != null) {
            bitmap = cache.getBitmap();
        }
        if (ImageUtils.isBitmapValid(bitmap)) {
            return bitmap;
        }
        bitmap = ImageUtils.decodeUri(context, PathUtils.toUri(path), new BitmapFactory.Options());
        if (saveCache) {
            if (ImageUtils.isBitmapValid(bitmap)) {
                ImageCache.getInstance(context).put(path, new BitmapDrawable(context.getResources(), bitmap));
            }
        }
        return bitmap;
    }

    /**
     * Unlike loadBitmap, this skips the cache read and always decodes from disk, though it may
     * still write the result to the cache.
     */
    public Bitmap loadBitmapFromFile(Context context, String path, boolean saveCache) {
        Bitmap bitmap;
        bitmap = ImageUtils.decodeUri(context, PathUtils.toUri(path), new BitmapFactory.Options());
        if (saveCache) {
            if (ImageUtils.isBitmapValid(bitmap)) {
                ImageCache.getInstance(context).put(path, new BitmapDrawable(context.getResources(), bitmap));
            }
        }
        return bitmap;
    }

    public List<List<PointF>> segment(Context context, Bitmap bitmap, int type) throws Exception {
        // Fails fast with an exception when the library flag cannot be set.
        if (!loadLibrary(context)) {
            throw new Exception("loadLibrary failed");
        }
        bitmap.copy(Bitmap.Config.ALPHA_8, true);
        return null;
    }

    public List<List<PointF>> matting(Context context, Bitmap bitmap, int type, int angle) throws Exception {
        // Same library check as segment.
        if (!loadLibrary(context)) {
            throw new Exception("loadLibrary failed");
        }
        bitmap.copy(Bitmap.Config.ALPHA_8, true);
        return null;
    }
}
