package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

/**
 * Bitmap helpers under the names their callers use; the work is done by {@link ImageUtils}.
 */
public class BitmapUtils extends ImageUtils {

    public static boolean isValid(Bitmap bitmap) {
        return isBitmapValid(bitmap);
    }

    public static boolean recycle(Bitmap bitmap) {
        return recycleBitmap(bitmap);
    }

    public static boolean isValidImage(Context context, String path) {
        return isImageFile(context, path);
    }

    public static boolean saveBitmap(Bitmap bitmap, CompressFormat format, String filePath, int quality) {
        return saveBitmapWithQuality(bitmap, format, filePath, quality);
    }

    public static Bitmap decodeBitmap(byte[] data, Options options) {
        return decodeByteArray(data, options);
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, Options options) {
        return decodeUri(context, uri, options);
    }

    public static Bitmap decodeBounds(Context context, Uri uri, Options options) {
        return decodeUri(context, uri, options);
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, Options options, int retryTimes) {
        return decodeUriWithRetry(context, uri, options, retryTimes);
    }

    public static Bitmap decodeBitmapWithRetry(Context context, Uri uri, Options options, int retryTimes) {
        return decodeUriWithRetry(context, uri, options, retryTimes);
    }

    public static Bitmap decodeBitmapScaled(Context context, Uri uri, Options options, int retryTimes) {
        return decodeUriWithRetry(context, uri, options, retryTimes);
    }

    public static Bitmap decodeThumbnail(Context context, int width, int height, Uri uri, Config config) {
        return decodeScaledUriWithConfig(context, width, height, uri, config);
    }

    public static Bitmap loadScaledBitmap(Context context, int width, int height, String path, boolean fixRotation) {
        return decodeScaledFile(context, width, height, path, fixRotation);
    }

    public static int getRotation(Context context, Uri uri) {
        return getUriExifRotation(context, uri);
    }

    public static int getExifRotation(Context context, String path) {
        return getFileExifRotation(context, path);
    }

    public static Bitmap applyTransform(Bitmap bitmap, float degree, int flip) {
        return rotateAndFlip(bitmap, degree, flip);
    }

    public static Bitmap transform(Bitmap bitmap, Matrix matrix, int width, int height) {
        return createBitmapWithMatrix(bitmap, matrix, width, height);
    }

    /** An ARGB_8888 or RGB_565 bitmap, redrawn into ARGB_8888 when it is neither. */
    public static Bitmap prepare(Bitmap bitmap) {
        return convertToArgb8888(bitmap);
    }

    public static Bitmap normalizeBitmap(Bitmap bitmap) {
        return convertToArgb8888(bitmap);
    }

    public static Bitmap ensureArgb8888(Bitmap bitmap) {
        return convertToArgb8888(bitmap);
    }

    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (!isBitmapValid(bitmap)) {
            return null;
        }
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Config.ARGB_8888, true);
    }

    /** Draws the whole bitmap scaled into a new width x height bitmap; null if none can be made. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, Config config) {
        Bitmap result = createBitmapSafe(width, height, config);
        if (result != null) {
            new Canvas(result).drawBitmap(bitmap, null, new RectF(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    public static Bitmap createResizedBitmap(Bitmap bitmap, int width, int height, Config config) {
        return resizeBitmap(bitmap, width, height, config);
    }
}
