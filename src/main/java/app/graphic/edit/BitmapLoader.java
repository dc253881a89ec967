/*
 * Decodes an image file into an editable bitmap whose sides are even numbers. decodeBitmap calls
 * decodeSampledBitmap, which reuses one BitmapFactory.Options object for two passes: a bounds-only
 * pass, then a full decode at the inSampleSize chosen by calculateSampleSize. The full decode goes
 * through decodeScaled, which enlarges results that are smaller than the screen width. When
 * BitmapSaver reports it is available, decodeBitmap then fits the result to a size-by-size box
 * with scaleBitmapIfNeeded and recycles whichever bitmap it does not return.
 */
package app.graphic.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SizeF;

import app.bitmap.BitmapSaver;
import app.image.ImageUtils;
import app.prefs2.PrefsFacade;

import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;

import strings.StringDecoder;

public class BitmapLoader {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * The requested edge is raised to at least 720, so dimension 500 gives maxSize 720. If the
     * longer side of the subsampled image still reaches the limit read from PrefsFacade, the
     * sample size is doubled once. For example, raw 8000x6000 with sample 4 leaves a 2000 side; if
     * the limit is 2000 or less, 8 is returned. sampleSize must not be zero, because it is used as
     * a divisor.
     */
    public static int calculateSampleSize(Context context, int dimension, int width, int height) {
        int maxSize = Math.max(dimension, 720);
        int appMaxSize = PrefsFacade.readIntDefault4096(context);
        int sampleSize = BitmapUtils.calculateInSampleSize(maxSize, maxSize, width, height);
        int maxSide = Math.max(width / sampleSize, height / sampleSize);
        return maxSide >= appMaxSize ? sampleSize * 2 : sampleSize;
    }

    /**
     * Never recycles anything, so the caller owns both the input and any new bitmap. The scaled
     * copy rounds each side up to even, so a 721x405 target becomes 722x406.
     */
    public static Bitmap scaleBitmapIfNeeded(Bitmap bitmap, int targetWidth, int targetHeight, int minSide) {

        float threshold = 1.1f;

        AppLog.error(TAG, StringDecoder.decode("", "") + bitmap.getWidth() + StringDecoder.decode("", "") + bitmap.getHeight() + StringDecoder.decode("", "") + targetWidth + StringDecoder.decode("", "") + targetHeight);

        if (Math.min(targetWidth, targetHeight) < minSide) return bitmap;
        // Only the width ratio is compared. A 1000-pixel-wide bitmap with a 900 target gives about
        // 1.11, which passes the 1.1 threshold and is scaled.
        if (((float) bitmap.getWidth()) / ((float) targetWidth) < threshold) return bitmap;

        return Bitmap.createScaledBitmap(bitmap,
                targetWidth + targetWidth % 2,
                targetHeight + targetHeight % 2, true);
    }

    /**
     * Returns null when the bounds cannot be read or when decoding fails or throws.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int width,
                                             int height, boolean scale) {

        Uri image;
        BitmapFactory.Options options;
        int rawWidth;
        int rawHeight;
        int dimension;
        Bitmap bitmap;

        image = FileUtils.pathToUri(path);
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapUtils.decodeBounds(context, image, options);

        rawWidth = options.outWidth;
        rawHeight = options.outHeight;

        AppLog.error(TAG, StringDecoder.decode("", "") + options.outWidth + StringDecoder.decode("", "") + options.outHeight + StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height + StringDecoder.decode("", "") + image);

        // BitmapFactory reports -1 in outWidth and outHeight when it cannot decode the bounds.
        if (rawWidth < 0 || rawHeight < 0)
            return null;

        dimension = Math.max(width, height);
        options.inSampleSize = calculateSampleSize(context, dimension, rawWidth, rawHeight);
        // The same options object now carries the chosen inSampleSize into the pixel decode.
        options.inJustDecodeBounds = false;
        bitmap = null;

        // Throwable is caught so that an OutOfMemoryError is logged and ends up as a null return.
        try {
            bitmap = decodeScaled(context, image, options, false);
        } catch (Throwable t) {
            t.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", "") + options.inSampleSize, t);
        }
        if (bitmap == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return null;
        }
        // Odd sides are padded to even, for example 1001x750 becomes 1002x750. The original is
        // recycled only when the resize produced a bitmap; otherwise the odd-sized one is
        // returned.
        if (bitmap.getWidth() % 2 != 0 || bitmap.getHeight() % 2 != 0) {
            Bitmap newBitmap = BitmapUtils.resizeBitmap(bitmap,
                    bitmap.getWidth() + bitmap.getWidth() % 2,
                    bitmap.getHeight() + bitmap.getHeight() % 2,
                    Bitmap.Config.ARGB_8888);
            if (newBitmap != null) {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }

        AppLog.error(TAG, StringDecoder.decode("", "") + bitmap.getWidth() + StringDecoder.decode("", "") + bitmap.getHeight());

        return bitmap;
    }

    public static Bitmap decodeBitmap(Context context, String path, int size) {

        Bitmap bitmap;
        Bitmap scaledBitmap;
        SizeF scaledSize;
        int scaledWidth;
        int scaledHeight;

        bitmap = decodeSampledBitmap(context, path, size, size, true);

        BitmapSaver.writeBitmap(bitmap, StringDecoder.decode("", ""));

        // Without BitmapSaver, the sampled bitmap is returned without fitting it to size.
        if (!BitmapSaver.isAvailable()) return bitmap;


        // Keeps the decoded aspect ratio inside a size-by-size box before the downscale check.
        scaledSize = ImageUtils.fitSizeToRatio(size, size, ((float) bitmap.getWidth()) / ((float) bitmap.getHeight()));
        scaledWidth = (int) scaledSize.getWidth();
        scaledHeight = (int) scaledSize.getHeight();
        scaledBitmap = scaleBitmapIfNeeded(bitmap, scaledWidth, scaledHeight, 720);

        // The original is released only when scaleBitmapIfNeeded made a new bitmap, so the
        // returned one is never recycled.
        if (bitmap != scaledBitmap) {
            BitmapUtils.recycle(bitmap);
            return scaledBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Decodes with the caller's options; the last argument to BitmapUtils.decodeBitmap is 1. If
     * the longest side is at least the screen width (half of it when scaled is true), the image is
     * only prepared. Otherwise it is enlarged to a screen-width square reshaped to the image ratio
     * by ImageUtils.scaleSizeToRatio. decodeSampledBitmap passes false, so there the full screen
     * width applies.
     */
    public static Bitmap decodeScaled(Context context, Uri uri, BitmapFactory.Options options, boolean scaled) {

        Bitmap initial;
        int xSide;
        int ySide;
        Bitmap result;
        initial = BitmapUtils.decodeBitmap(context, uri, options, 1);
        if (initial == null) return null;
        xSide = Math.max(initial.getWidth(), initial.getHeight());

        ySide = DeviceUtils.getScreenWidth(context);
        if (scaled) {
            ySide = ySide / 2;
        }

        if (xSide >= ySide) return BitmapUtils.prepare(initial);

        SizeF size = new SizeF(ySide, ySide);
        float ratio = (float) initial.getWidth() / (float) initial.getHeight();
        size = ImageUtils.scaleSizeToRatio(size, ratio);

        result = Bitmap.createScaledBitmap(initial, (int) size.getWidth(), (int) size.getHeight(), true);
        // createScaledBitmap can return the same object when the size is unchanged, so initial is
        // recycled only when it differs.
        if (result != initial) {
            BitmapUtils.recycle(initial);
        }
        return BitmapUtils.prepare(result);
    }

}
