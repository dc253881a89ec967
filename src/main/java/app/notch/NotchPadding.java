/*
 * Shifts views away from the notch by the height from NotchInfo.getNotchHeight, either as padding
 * or as a top margin. Every method does nothing when its arguments are null, when hasNotch is
 * false or when that height is not positive. Each call adds to the current value, so repeating a
 * call stacks the offset.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Handles applying padding to avoid notch/camera area
 */
public class NotchPadding {

    /**
     * Applies top padding to view
     */
    public static void applyTopPadding(View v, NotchScreen.NotchInfo info) {
        if (v == null || info == null)
            return;

        int notchHeight = info.getNotchHeight();

        if (info.hasNotch && notchHeight > 0) {

            // Left, right and bottom padding are reset to 0 here; only the top keeps its old value
            // plus the notch height, e.g. 10 + 80 = 90.
            v.setPadding(0, v.getPaddingTop() + notchHeight, 0, 0);
            v.requestLayout();
        }
    }

    /**
     * Applies top margin to view
     */
    public static void applyTopMargin(View v, NotchScreen.NotchInfo info) {
        if (v == null || info == null)
            return;

        int notchHeight = info.getNotchHeight();

        // Views whose layout params carry no margins are left unchanged.
        if (info.hasNotch && notchHeight > 0 && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            params.topMargin += notchHeight;

            v.requestLayout();
        }
    }

    public static void applyTopMarginToViews(List<View> views, NotchScreen.NotchInfo info) {
        if (views == null || info == null)
            return;

        int notchHeight = info.getNotchHeight();

        if (info.hasNotch && notchHeight > 0) {

            // Elements are not null-checked; views without margin params are skipped.
            for (View v : views) {
                if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

                    params.topMargin += notchHeight;

                    v.requestLayout();
                }
            }
        }
    }

    public static void applySidePadding(View v, NotchScreen.NotchInfo info) {
        if (v == null || info == null)
            return;

        int notchHeight = info.getNotchHeight();

        if (info.hasNotch && notchHeight > 0) {

            // The notch height is added to both the left and right padding, while top and bottom
            // padding become 0.
            v.setPadding(v.getPaddingLeft() + notchHeight, 0, v.getPaddingRight() + notchHeight, 0);
            v.requestLayout();
        }
    }

    public static void applyTopPaddingAndHeight(View v, NotchScreen.NotchInfo info) {
        if (v == null || info == null)
            return;

        int notchHeight = info.getNotchHeight();
        if (info.hasNotch && notchHeight > 0) {
            v.setPadding(0, v.getPaddingTop() + notchHeight, 0, 0);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Layout params must be present; the height grows by the same amount added to the top
            // padding.
            params.height += notchHeight;
            v.requestLayout();
        }
    }
}
