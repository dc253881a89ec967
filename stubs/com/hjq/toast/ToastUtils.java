// Stand-in for the ToastUtils class of the com.hjq toast library (not served by Maven Central):
// holds the library's current toast (none until the library shows one) and cancels it.
package com.hjq.toast;

import android.widget.Toast;

public final class ToastUtils {

    private static Toast sToast;

    private ToastUtils() {
    }

    public static Toast getToast() {
        return sToast;
    }

    /**
     * Cancels the current toast; with release set the toast is also dropped.
     */
    public static void cancel(boolean release) {
        if (sToast == null) {
            return;
        }
        sToast.cancel();
        if (release) {
            sToast = null;
        }
    }
}
