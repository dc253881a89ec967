/*
 * Shows short toasts and snackbars from any thread. Every toast request goes through
 * showTextOnMain, so the Toast is always created and shown on the main looper. The most recent
 * toast is kept in currentToast so cancelAllToasts can cancel it, together with any toast held by
 * the ToastUtils library. Requests from a background thread are posted to mainHandler, so they
 * appear asynchronously and in posting order. Snackbars are shown directly and need a non-null
 * anchor view.
 */
package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.hjq.toast.ToastUtils;

public class AppToast {

   public static int xOffset = -1;
   public static int yOffset = -1;
   public static int gravity = -1;
   /**
    * Last toast created by showToastNow. It is only read and written on the main thread, because
    * both private paths that touch it run there.
    */
   private static Toast currentToast;

    /**
     * Clears the reference after cancelling, so a second call does nothing for it. The ToastUtils
     * toast is cancelled only when that library currently holds one.
     */
    private static void cancelCurrentToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        if (ToastUtils.getToast() == null)
            return;
        ToastUtils.cancel(true);
   }

   public static void cancelAllToasts() {
      // Cancellation has to run on the main looper, so background callers are redirected there and
      // return at once without waiting.
      if (Looper.myLooper() != Looper.getMainLooper()) {
         mainHandler.post(AppToast::cancelCurrentToast);
         return;
      }
      cancelCurrentToast();
   }

    private static void showToastNow(Context context, CharSequence message) {
      currentToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
      currentToast.show();
   }

    /**
     * A null context is ignored silently. The string id is resolved on the calling thread before
     * the hop to the main thread.
     */
    public static void showTextRes(final Context context, final int stringId) {
        if (context == null)
            return;

        String message = context.getResources().getString(stringId);
        showTextOnMain(context, message);
   }

    public static void showTextResDuration(final Context context, int stringId, int duration) {
        if (context == null)
            return;
        String message = context.getResources().getString(stringId);
        showTextOnMain(context, message);
   }

    public static void showText(final Context context, final CharSequence message) {
      showTextOnMain(context, message);
   }

    public static void showTextDuration(final Context context, final CharSequence message, final int duration) {
      // Toast binds UI, only in main thread
        showTextOnMain(context, message);
   }

    public static void showTextResOffset(final Context context, final int stringId, final int gravityOffsetY) {
        if (context == null)
            return;

        String message = context.getResources().getString(stringId);
        showTextOnMain(context, message);
   }

    public static void showTextSafe(final Context context, final CharSequence message) {
      showTextOnMain(context, message);
   }

    public static void showTextSafeDuration(final Context context, final CharSequence message, final int duration) {
      showTextOnMain(context, message);
   }

    public static void showTextCompat(final Context context, final CharSequence message) {
      showTextOnMain(context, message);
   }

    public static void showTextAlt(final Context context, final CharSequence message) {
      showTextOnMain(context, message);
   }

    public static void showTextPositioned(final Context context, final CharSequence message, final int gravity, final int xOffset, final int yOffset, final int duration) {
        showTextOnMain(context, message);
   }

    /**
     * Shows at once when already on the main looper, otherwise posts. The posted lambda keeps the
     * context alive until it runs.
     */
    public static void showTextOnMain(Context context,
                                      CharSequence message ) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
         showToastNow(context, message);
         return;
      }
        mainHandler.post(() -> showToastNow(context, message));
   }
    
    /**
     * A null view is ignored. A non-null view is the anchor Snackbar uses to find a parent to
     * attach to.
     */
    public static void showSnackbarRes(View view, int resId) {
      if (view == null)
         return;
      Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
   }

    public static void showSnackbar(View view, String str) {
      if (view == null)
         return;
      Snackbar.make(view, str, Snackbar.LENGTH_SHORT).show();
   }

    /**
     * Static handler bound to the main looper, shared by the cancel and show paths and created
     * when the class loads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
