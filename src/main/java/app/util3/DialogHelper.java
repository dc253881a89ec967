/*
 * Static helpers that show message dialogs through MessageDialog, add the low-storage fragment and
 * open the feedback screen. Every dialog entry point first checks that the activity is non-null
 * and not finishing. The confirm and cancelable dialogs route button taps and dismissal to an
 * optional DialogCallback through private forwarders. showDialog and showDialogOnUiThread post
 * onto the UI thread and use the isError flag to choose between the confirm dialog and the simple
 * dialog.
 */
package app.util3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torsavia.slideshow.FeedbackActivity;

import app.ui3.MessageDialog;

import app.util.BundleBuilder;

import app.analytics2.ToastUtils2;

import app.ui.util.FragmentChecks;

import app.ui2.NoEnoughSpaceFragment;

import slideshow.videomaker.music.photoslideshow.R;

public class DialogHelper {

    /**
     * Each forwarder calls the matching DialogCallback method (positive, negative or dismiss) and
     * does nothing when no callback was given.
     */
    private static void onPositiveClick(DialogCallback callback, View v) {
        if (callback != null) {
            callback.onPositive();
        }
    }

    private static void onNegativeClick(DialogCallback callback, View v) {
        if (callback != null) {
            callback.onNegative();
        }
    }

    /**
     * Runs on any dismissal, not only on cancel, because showConfirmDialog registers it as the
     * dismiss listener.
     */
    private static void onCancelCallback(DialogCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Same forwarding as onPositiveClick, used by showCancelableDialog.
     */
    private static void onConfirmButtonClick(DialogCallback callback, View v) {
        if (callback != null) {
            callback.onPositive();
        }
    }

    private static void onCancelButtonClick(DialogCallback callback, View v) {
        if (callback != null) {
            callback.onNegative();
        }
    }

    private static void onDismissCallback(DialogCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onDismiss();
        }
    }
    /**
     * Starts FeedbackActivity on top of the given activity, with no extras.
     */
    public static void openFeedback(final Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    public static void showDialog(final Activity activity, final String noFileTip, final boolean isError, final String title, int requestMode) {
        // Passes a null callback, so in the confirm path taps and dismissal are reported to
        // nobody.
        showDialogOnUiThread(activity, noFileTip, isError, title, requestMode, null);
    }

    public static void showDialogOnUiThread(final Activity activity, final String noFileTip, final boolean isError, final String title, int requestMode, final DialogCallback callback) {
        // The activity is checked before posting, not again inside the Runnable, so it can begin
        // finishing between the post and the run.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isError true shows the two-button confirm dialog wired to the callback;
                    // false shows the OK-only dialog, which takes no callback.
                    if (isError) {
                        showConfirmDialog(activity, noFileTip, title, requestMode, callback);
                    } else {
                        showSimpleDialog(activity, noFileTip, title, requestMode);
                    }
                }
            });
        }
    }

    public static void showSimpleDialog(final Activity activity, final String noFileTip, final String title, int requestMode) {
        // The title argument becomes the dialog's message and the title is set to null; OK is the
        // positive text.
        new MessageDialog(activity)
                .setTitle(null)
                .setMessage(title)
                .setNegativeText("")
                .setPositiveText(activity.getString(R.string.ok))
                .getDialog().show();
    }

    public static void showClearCacheTips(FragmentActivity activity, long mNeedSpace, boolean isError) {
        if (activity != null && !activity.isFinishing()) {
            // If a NoEnoughSpaceFragment is already attached the method returns, so repeated calls
            // do not stack copies.
            if (FragmentChecks.hasFragment(activity, NoEnoughSpaceFragment.class)) {
                return;
            }

            try {
                // The needed space is stored as its absolute value, so -500 arrives as 500 under
                // "Key.Space.Needed"; isError is stored under "Key.Is.Video".
                Bundle bundle = BundleBuilder.create()
                        .putBoolean("Key.Is.Video", isError)
                        .putLong("Key.Space.Needed", Math.abs(mNeedSpace))
                        .build();
                // Adds the fragment over the full-screen container and pushes it on the back stack
                // under its class name, so back removes it. commitAllowingStateLoss lets the
                // commit proceed after the activity has saved its state, where commit would throw.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.full_screen_fragment_container, NoEnoughSpaceFragment.class, bundle, NoEnoughSpaceFragment.class.getName())
                        .addToBackStack(NoEnoughSpaceFragment.class.getName())
                        .commitAllowingStateLoss();
                // The analytics event is logged only when the transaction was committed without an
                // exception.
                ToastUtils2.logEvent(activity, "clear_cache_tips", "pop_up");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets no button texts itself; wires positive, negative and dismiss to the callback, any of
     * which may be null.
     */
    public static void showConfirmDialog(final Activity activity, final String noFileTip, final String title, int requestMode, DialogCallback callback) {
        if (activity != null && !activity.isFinishing()) {
            new MessageDialog(activity)
                    .setTitle(null)
                    .setMessage(title)
                    .setPositiveAction(v -> onPositiveClick(callback, v))
                    .setNegativeAction(v -> onNegativeClick(callback, v))
                    .setDismissListener(dialog -> onCancelCallback(callback, dialog))
                    .getDialog()
                    .show();
        }
    }

    /**
     * noFileTip is used here as the negative button text; the handlers behave as in
     * showConfirmDialog.
     */
    public static void showCancelableDialog(final Activity activity, final String title, DialogCallback callback, String noFileTip) {
        if (activity != null && !activity.isFinishing()) {
            new MessageDialog(activity)
                    .setTitle(null)
                    .setMessage(title)
                    .setNegativeText(noFileTip)
                    .setPositiveAction(v -> onConfirmButtonClick(callback, v))
                    .setNegativeAction(v -> onCancelButtonClick(callback, v))
                    .setDismissListener(dialog -> onDismissCallback(callback, dialog))
                    .getDialog()
                    .show();
        }
    }
}
