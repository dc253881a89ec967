/*
 * Static helpers that check the running Android version and close a Closeable without handling
 * errors at the call site.
 */
package common;

import android.os.Build;

import java.io.Closeable;

public class MathUtils {
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Closes closeable if it is not null, ignoring any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // Any Exception thrown by close, checked or unchecked, is swallowed here.
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
