/*
 * Static helpers for ordering longs, checking whether an installed package is enabled, and setting
 * an image resource without letting an out-of-memory error escape.
 */
package app.ui3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

public class CommonUtils {
    public static int compareLong(long j, long j2) {
        // Gives the same ordering as Long.compare: -1, 0 or 1.
        return j < j2 ? -1 : j == j2 ? 0 : 1;
    }

    public static boolean isAppEnabled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            int applicationEnabledSetting = packageManager.getApplicationEnabledSetting(packageName);
            // Both the default state and the explicitly enabled state count as enabled.
            return applicationEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || applicationEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException | NullPointerException unused) {
            return false;
        }
    }

    public static void setImageResourceSafe(ImageView imageView, int resId) {
        if (imageView != null) {
            try {
                imageView.setImageResource(resId);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                imageView.setImageResource(0);
                imageView.setImageBitmap(null);
            }
        }
    }
}
