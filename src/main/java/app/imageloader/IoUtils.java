package app.imageloader;

import android.os.Build;

/**
 * Platform checks and number helpers of the image loader.
 */
public class IoUtils {

    /** BitmapDrawable is used as is from Honeycomb on; older platforms need recycling drawables. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** BitmapFactory.Options.inBitmap is there from Honeycomb on. */
    public static boolean supportsInBitmapReuse() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int toInt(float value) {
        return Math.round(value);
    }
}
