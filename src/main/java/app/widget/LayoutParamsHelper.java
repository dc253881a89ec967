/*
 * Builds LinearLayout parameters from a width and height given in dp, converting each non-negative
 * size to pixels.
 */
package app.widget;

import android.content.Context;
import android.widget.LinearLayout;

import app.util2.ViewUtils;

public class LayoutParamsHelper {

    /**
     * For example, width 48 and height -2 give the pixel size of 48 dp and -2 (WRAP_CONTENT).
     */
    public static LinearLayout.LayoutParams createLayoutParams(Context context, int width, int height) {
        return new LinearLayout.LayoutParams(dpToPx(context, width), dpToPx(context, height));
    }

    // Negative values (MATCH_PARENT, WRAP_CONTENT) are passed through unchanged
    private static int dpToPx(Context context, float value) {
        return (int) (value >= 0 ? ViewUtils.dpToPx(context, value) : value);
    }
}
