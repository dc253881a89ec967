/*
 * Loads a bitmap from a path in two decode passes over bytes read through the native library, from
 * a file on disk or, when no file exists at that path, from the app's assets. The first pass reads
 * only the bounds, which lets an earlier bitmap kept in a soft reference be offered as the decode
 * target. The second pass decodes the pixels. The first successful result is kept in that soft
 * reference so later loads can reuse its memory, and recycle frees it. Each loader keeps at most
 * one cached bitmap across all its loads.
 */
package app.image;

import common.MathUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util.BitmapUtils;
import app.util.FileUtils2;

import strings.StringDecoder;

import java.lang.ref.SoftReference;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class BitmapLoader {
    /**
     * Holds the first bitmap this loader decoded while it is still reachable; the garbage
     * collector may clear it under memory pressure, so every read checks get() for null.
     */
    private SoftReference<Bitmap> cachedBitmap;

    /**
     * Marks the decode as mutable so the result can itself be reused later, and points inBitmap at
     * the cached bitmap only when it can hold the new image.
     */
    private void applyReusableBitmap(final BitmapFactory.Options options) {
        options.inMutable = true;
        Bitmap reusableBitmap = findReusableBitmap(options);
        if (reusableBitmap != null) {
            options.inBitmap = reusableBitmap;
        }
    }

    /**
     * Decides whether the candidate can receive the new image, using the sizes filled in by the
     * bounds pass. With a 1000x800 source, inSampleSize 1 and an ARGB_8888 candidate, KitKat and
     * later need an allocation of at least 1000*800*4 = 3,200,000 bytes, while earlier versions
     * need an exact 1000x800 match.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canReuseBitmap(final Bitmap candidate, final BitmapFactory.Options options) {
        if (!MathUtils.isKitKatOrLater()) {
            // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
            return candidate.getWidth() == options.outWidth && candidate.getHeight() == options.outHeight && options.inSampleSize == 1;
        } else {
            // From Android 4.4 (KitKat) onward we can re-use if the byte size of
            // the new bitmap is smaller than the reusable bitmap candidate allocation byte count.
            int width = options.outWidth / options.inSampleSize;
            int height = options.outHeight / options.inSampleSize;
            int byteCount = width * height * bytesPerPixel(candidate.getConfig());
            return byteCount <= candidate.getAllocationByteCount();
        }
    }

    /**
     * Cuts the string at the last index of the decoded suffix when the path ends with it; other
     * paths pass through unchanged.
     */
    private String removeSuffix(String bmFileName) {
        return bmFileName.endsWith(StringDecoder.decode("", "")) ? bmFileName.substring(0, bmFileName.lastIndexOf(StringDecoder.decode("", ""))) : bmFileName;
    }

    /**
     * Returns the cached bitmap only if it is still alive, mutable and passes canReuseBitmap,
     * otherwise null.
     */
    private Bitmap findReusableBitmap(BitmapFactory.Options options) {
        Bitmap reusableBitmap = null;
        if (cachedBitmap != null && cachedBitmap.get() != null) {
            synchronized (cachedBitmap) {
                // The reference is checked again inside the lock because it may be cleared between
                // the outer test and here.
                if (cachedBitmap.get() != null && cachedBitmap.get().isMutable() && canReuseBitmap(cachedBitmap.get(), options)) {
                    reusableBitmap = cachedBitmap.get();
                }
            }
        }
        return reusableBitmap;
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Any other config, and a null one, is counted as 1 byte per pixel.
        return 1;
    }

    /**
     * Logs and returns null for a null or empty path. Otherwise it returns the decoded bitmap,
     * which may share memory with a bitmap this loader returned earlier when that one was reused
     * as inBitmap.
     */
    public Bitmap loadBitmap(final Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            Log.e(getClass().getSimpleName(), StringDecoder.decode("", ""));
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize stays 1, so there is no downsampling and the size check in canReuseBitmap
        // divides by 1.
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        path = removeSuffix(path);
        byte[] bmBuff;
        // The existence check uses the path after the suffix is removed. A file at that path wins,
        // and otherwise the same path is read from the assets.
        if (FileUtils2.fileExists(path)) {
            bmBuff = GPUImageNativeLibrary.aesDecryptFile(context, path);
        } else {
            bmBuff = GPUImageNativeLibrary.aesDecrypt(context, context.getAssets(), path);
        }
        // This bounds pass must come before applyReusableBitmap, whose size check reads
        // options.outWidth and outHeight.
        BitmapUtils.decodeBitmap(bmBuff, options);
        if (MathUtils.isHoneycombOrLater()) {
            applyReusableBitmap(options);
        }
        // Cleared so that the second call decodes pixels from the same byte buffer instead of
        // reading the source again.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapUtils.decodeBitmap(bmBuff, options);
        if (bitmap != null) {
            // Only the first bitmap is cached; while it stays reachable, later results are not
            // stored.
            if (cachedBitmap == null || cachedBitmap.get() == null) {
                cachedBitmap = new SoftReference<Bitmap>(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Recycles the cached bitmap and forgets it; if it is already cleared or recycled, nothing
     * changes.
     */
    public void recycle() {
        if (cachedBitmap != null && ImageUtils.isBitmapValid(cachedBitmap.get())) {
            BitmapUtils.recycleBitmap(cachedBitmap.get());
            cachedBitmap = null;
        }
    }
}
