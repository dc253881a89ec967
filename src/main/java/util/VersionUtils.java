/*
 * Compares the running API level with a fixed release and is true at that level or any newer one.
 */
package util;

import android.os.Build;

public class VersionUtils {

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
