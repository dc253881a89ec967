/*
 * Tints a ProgressBar's indeterminate drawable or a seek bar's thumb or progress drawable with one
 * solid color, picking a tint-list or color-filter path by platform level.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;

public class TintUtils {
    public static void tintProgressBar(ProgressBar progressBar, int color) {
        // Indeterminate tint lists need API 21; older devices get a color filter on that drawable
        // when one is set.
        if (DeviceCompat.isAtLeastLollipop()) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
        } else if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintSeekBar(AbsSeekBar view, int color) {
        if (view != null) {
            // From API 16, where getThumb exists, only the thumb is tinted; before that the
            // progress drawable is, with SRC_ATOP.
            if (DeviceCompat.isAtLeastJellyBean()) {
                Drawable drawable = view.getThumb();
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (view.getProgressDrawable() != null) {
                    Drawable drawable = view.getProgressDrawable();
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }
}
