/*
 * Decodes image bytes read through the native library into ARGB_8888 bitmaps, holding one result
 * behind a soft reference so later decodes can write into its memory. loadBitmap decodes bounds
 * first. Then findReusableBitmap and canReuse test the held bitmap against those sizes, and
 * configureReuse offers it as inBitmap before the full decode. recycle frees the held bitmap.
 */
package app.gl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util3.FileUtils;

import java.lang.ref.SoftReference;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import common.MathUtils;

public class BitmapLoader {
    /**
     * A soft reference lets the collector reclaim the held bitmap, so get() may turn null between
     * any two calls.
     */
    private SoftReference<Bitmap> reusable;

    private void configureReuse(BitmapFactory.Options options) {
        // Set even when no match is found, so each later decoded bitmap is mutable and can pass
        // the isMutable check when offered for reuse.
        options.inMutable = true;
        Bitmap reusableBitmap = findReusableBitmap(options);
        if (reusableBitmap != null) {
            options.inBitmap = reusableBitmap;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canReuse(Bitmap reusable, BitmapFactory.Options options) {
        // From KitKat on, only bytes matter: a 1000x800 source at inSampleSize 1 with an ARGB_8888
        // held bitmap needs 1000*800*4 = 3,200,000 bytes of its allocation. Earlier versions need
        // equal dimensions and no subsampling.
        if (MathUtils.isKitKatOrLater()) {
            // available since KitKat
            int reqWidth = options.outWidth / options.inSampleSize;
            int reqHeight = options.outHeight / options.inSampleSize;
            int byteCount = reqWidth * reqHeight * bytesPerPixel(reusable.getConfig());
            return byteCount <= reusable.getAllocationByteCount();
        } else {
            return reusable.getWidth() == options.outWidth
                    && reusable.getHeight() == options.outHeight
                    && options.inSampleSize == 1;
        }
    }

    private String stripPngExtension(String uriString) {
        String strippedUriString = uriString;
        if (strippedUriString.endsWith(".png")) {
            // Only a lowercase suffix is removed: "icons/star.png" becomes "icons/star", while
            // "star.PNG" stays as is.
            strippedUriString = strippedUriString.substring(0, strippedUriString.lastIndexOf("."));
        }
        return strippedUriString;
    }

    private Bitmap findReusableBitmap(BitmapFactory.Options options) {
        Bitmap reusableBitmap = null;
        if (reusable != null && reusable.get() != null) {
            synchronized (reusable) {
                // get() is read again under the lock, since the reference may have been cleared
                // after the outer check.
                if (reusable.get() != null && reusable.get().isMutable() && canReuse(reusable.get(), options)) {
                    reusableBitmap = reusable.get();
                }
            }
        }
        return reusableBitmap;
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else {
            return 1;
        }
    }

    public Bitmap loadBitmap(Context context, String assetUri) {
        // Null or empty input logs an error and returns null before any decode.
        if (TextUtils.isEmpty(assetUri)) {
            Log.e(getClass().getSimpleName(), "getBitmap failed: uri == null");
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The first pass fills only outWidth and outHeight, which canReuse needs before a reuse
        // target can be chosen.
        options.inJustDecodeBounds = true;

        Bitmap bitmap;

        assetUri = stripPngExtension(assetUri);

        byte[] imageBytes;
        if (FileUtils.isFileOnDisk(assetUri)) {
            imageBytes = GPUImageNativeLibrary.aesDecryptFile(context, assetUri);
        } else {
            imageBytes = GPUImageNativeLibrary.aesDecrypt(context, context.getAssets(), assetUri);
        }

        app.util.ImageUtils.decodeByteArray(imageBytes, options);
        if (MathUtils.isHoneycombOrLater()) {
            configureReuse(options);
        }
        options.inJustDecodeBounds = false;
        bitmap = app.util.ImageUtils.decodeByteArray(imageBytes, options);

        // Only the first result is held; later results are not swapped in while it is still alive.
        if (bitmap != null && (reusable == null || reusable.get() == null)) {
            reusable = new SoftReference<>(bitmap);
        }

        return bitmap;
    }

    public void recycle() {
        if (reusable != null && ImageUtils.isBitmapValid(reusable.get())) {
            app.util.ImageUtils.recycleBitmap(reusable.get());
            reusable = null;
        }
    }

}
