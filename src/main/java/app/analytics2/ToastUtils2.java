/*
 * Every static method here has an empty body, so calls that show toasts or notifications, or log
 * messages, exceptions and events, have no effect and return at once.
 */
package app.analytics2;

import android.app.Activity;
import android.content.Context;

public class ToastUtils2 {

    public static void showToast(String msg) {
    }

    public static void showActivityToast(Activity ctx, String str) {
    }

    public static void showLongToast(Context paramContext, String paramString) {
    }

    public static void showNotification(Context context, String text, String msg) {
    }

    public static void logMessage(String t) {
    }

    public static void logException(Throwable t) {
    }

    public static void logEvent(Context context, String event, String value) {
    }
}
