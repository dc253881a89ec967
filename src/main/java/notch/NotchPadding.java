/*
 * Shifts views clear of the notch by the height from getNotchHeight, as padding, top margin or
 * extra height. Each method does nothing for a null view or info, no notch, or a height of zero or
 * less. Each call adds the height again, so calling twice doubles the offset.
 */
package notch;

import android.view.View;
import android.view.ViewGroup;

public class NotchPadding {
    public static void padHorizontal(View view, NotchSupport.NotchInfo info) {
        if (view == null || info == null) return;
        int notchHeight = info.getNotchHeight();
        if (!info.hasNotch || notchHeight <= 0) {
            return;
        }
        // Top and bottom padding are set to 0, not kept.
        view.setPadding(view.getPaddingLeft() + notchHeight, 0, view.getPaddingRight() + notchHeight, 0);
        view.requestLayout();
    }

    public static void addTopMargin(View view, NotchSupport.NotchInfo info) {
        if (view == null || info == null) return;
        int notchHeight = info.getNotchHeight();
        if (!info.hasNotch || notchHeight <= 0) {
            return;
        }
        // Layout params without margins are left untouched.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin += notchHeight;
            view.requestLayout();
        }
    }

    public static void padTop(View view, NotchSupport.NotchInfo info) {
        if (view == null || info == null) return;
        int notchHeight = info.getNotchHeight();
        if (!info.hasNotch || notchHeight <= 0) {
            return;
        }
        // Left, right and bottom padding are reset to 0.
        view.setPadding(0, view.getPaddingTop() + notchHeight, 0, 0);
        view.requestLayout();
    }

    public static void padTopAndHeight(View view, NotchSupport.NotchInfo info) {
        if (view == null || info == null) return;
        int notchHeight = info.getNotchHeight();
        if (!info.hasNotch || notchHeight <= 0) {
            return;
        }
        view.setPadding(0, view.getPaddingTop() + notchHeight, 0, 0);
        // Height grows by the same amount so content keeps its size below the extra padding.
        view.getLayoutParams().height += notchHeight;
        view.requestLayout();
    }


}
