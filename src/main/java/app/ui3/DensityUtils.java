package app.ui3;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the system display density, for use where no Context is at hand.
 */
public class DensityUtils {
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
