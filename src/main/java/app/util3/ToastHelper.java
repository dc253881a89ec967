/*
 * Shows short platform toasts and cancels them from any thread. Calls made off the main looper are
 * posted to a main-looper Handler, so currentToast is only read and written on the main thread.
 * Every show variant funnels into showToast, which always uses Toast.LENGTH_SHORT. Cancelling
 * clears both the toast tracked here and any toast held by the com.hjq.toast library.
 */
package app.util3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hjq.toast.ToastUtils;

public class ToastHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recent toast created here so cancelToast can dismiss it. It is null after a
     * cancel.
     */
    private static Toast currentToast;
    public static int defaultGravity = -1;
    public static int xOffset = -1;
    public static int yOffset = -1;

    /**
     * Must run on the main thread. The library toast is cancelled only when the library reports
     * one.
     */
    private static void cancelCurrentToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        if (ToastUtils.getToast() == null) {
            return;
        }
        ToastUtils.cancel(true);
    }
    public static void cancelToast() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancelCurrentToast();
        } else {
            mainHandler.post(() -> cancelCurrentToast());
        }
    }

    private static void showToastOnMain(Context context, CharSequence text) {
        // Replaces the reference with the new toast. A later cancel dismisses only this newest
        // one.
        currentToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        currentToast.show();
    }
    public static void showStringRes(Context context, int resId) {
        if (context == null) return;
        String text = context.getResources().getString(resId);
        showToast(context, text);
    }


    public static void showStringResDuration(Context context, int resId, int duration) {
        if (context == null) return;
        String text = context.getResources().getString(resId);
        showToast(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showTextDuration(Context context, CharSequence text, int duration) {
        showToast(context, text);
    }

    public static void showStringResWithGravity(Context context, int resId, int gravity) {
        if (context == null) return;
        String text = context.getResources().getString(resId);
        showToast(context, text);
    }
    public static void showTextShort(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showTextWithGravity(Context context, CharSequence text, int gravity) {
        showToast(context, text);
    }

    public static void showTextLong(Context context, CharSequence text) {
        showToast(context, text);
    }
    public static void showMessage(Context context, CharSequence text) {
        showToast(context, text);
    }
    public static void showTextWithOffset(Context context, CharSequence text, int gravity, int xOffset, int yOffset, int duration) {
        showToast(context, text);
    }

    /**
     * Shows at once when already on the main looper. Otherwise it posts, so the toast appears
     * after the current main-thread work.
     */
    public static void showToast(Context context, CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastOnMain(context, text);
        } else {
            mainHandler.post(() -> showToastOnMain(context, text));
        }
    }
}
