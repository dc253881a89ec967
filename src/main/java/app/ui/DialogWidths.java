/*
 * Computes a dialog's window width in pixels from screen metrics, with a separate formula for
 * tablet layouts.
 */
package app.ui;

import android.content.Context;

import app.util.DisplayUtils;

import app.util2.AppUtils;

public class DialogWidths {

    public static int getDialogWidth(Context context) {
        // Outside the tablet layout the dialog takes a fixed share of the screen width
        boolean notTablet = !AppUtils.isTabletLayout(context);
        // Example for the non-tablet branch: a 1080 px wide screen gives 842.4, which is truncated
        // to 842.
        float x1 = notTablet? DisplayUtils.getScreenWidth(context) * 0.78f
                : app.util3.AppUtils.getScreenMinSize(context) / app.util3.AppUtils.getScreenAspectRatio(context);
        return (int) x1;
    }
}
