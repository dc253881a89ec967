package app.util;

import android.content.Context;

/**
 * dp / sp to pixel conversions; the conversions themselves stand in {@link DensityUtils}.
 */
public class DimensionUtils extends DensityUtils {

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPixelsFloat(Context context, float dp) {
        return dpToPxFloat(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPxFloat(context, dp);
    }

    public static float sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }
}
