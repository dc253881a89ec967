/*
 * Picks a dialog's pixel width: on tablets the screen's smaller size divided by the reported
 * aspect ratio, elsewhere 78% of screen width, truncated (1080 gives 842).
 */
package app.dialog;

import android.content.Context;

import app.screen.ScreenUtils;

import app.util3.AppUtils;

public class DialogWidthHelper {
    public static int computeDialogWidth(final Context context) {
        final float dialogWidth;
        if (AppUtils.isTablet(context)) {
            final float aspectRatio = AppUtils.getScreenAspectRatio(context);
            dialogWidth = AppUtils.getScreenMinSize(context) / aspectRatio;
        } else {
            final float screenWidth = ScreenUtils.getScreenWidth(context);
            dialogWidth = 0.78F * screenWidth;
        }
        return (int) dialogWidth;
    }
}
