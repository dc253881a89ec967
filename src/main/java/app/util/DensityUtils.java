package app.util;

import android.content.Context;

/**
 * dp / sp to pixel conversions with the context's display density.
 */
public class DensityUtils extends DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPxF(Context context, float dp) {
        return dpToPxFloat(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Text size in sp to whole pixels. */
    public static int dimenPx(Context context, int sp) {
        return (int) (spToPx(context, sp) + 0.5f);
    }

    /** Pixels to dp, e.g. the screen width in dp. */
    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
