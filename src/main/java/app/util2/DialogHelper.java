/*
 * Shows dialogs, a notice fragment and the feedback screen for an activity. The public entry
 * points mostly drop the request when the activity is null or finishing. showMessageOnUi moves the
 * work onto the UI thread and then picks the confirm or the simple dialog. The confirm and choice
 * dialogs connect MessageDialog button and dismiss events to DialogCallbacks hooks through small
 * private helpers. These helpers accept a null callbacks object, so any dialog can be shown
 * without listeners.
 */
package app.util2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.report.CrashReporter;
import app.dialog.NoticeFragment;
import app.ui3.MessageDialog;
import app.ui4.FragmentChecks;
import app.util.BundleBuilder;

import com.torsavia.slideshow.FeedbackActivity;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class DialogHelper {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Each helper ignores its View or DialogInterface argument and forwards to one hook, doing
     * nothing when callbacks is null.
     */
    private static void runFirstAction(DialogCallbacks callbacks, View ignored) {
        if (callbacks != null) callbacks.onPositiveClick();
    }

    private static void runSecondAction(DialogCallbacks callbacks, View ignored) {
        if (callbacks != null) callbacks.onNegativeClick();
    }

    private static void runCancelAction(DialogCallbacks callbacks, DialogInterface ignored) {
        if (callbacks != null) callbacks.onCancel();
    }

    private static void runFirstActionAlt(DialogCallbacks callbacks, View ignored) {
        if (callbacks != null) callbacks.onPositiveClick();
    }

    private static void runSecondActionAlt(DialogCallbacks callbacks, View ignored) {
        if (callbacks != null) callbacks.onNegativeClick();
    }

    private static void runCancelActionAlt(DialogCallbacks callbacks, DialogInterface ignored) {
        if (callbacks != null) callbacks.onCancel();
    }

    public static void openFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * Passes no callbacks, so a confirm dialog opened this way runs no hook on any button or
     * dismiss.
     */
    public static void showMessage(Activity activity, String title, boolean confirm, String message, int code) {
        showMessageOnUi(activity, title, confirm, message, code, null);
    }

    public static void showMessageOnUi(final Activity activity, final String title, final boolean confirm, final String message, final int code, final DialogCallbacks callbacks) {
        // A null or finishing activity silently drops the message; runOnUiThread lets worker
        // threads request a dialog.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (confirm) {
                        showConfirmDialog(activity, title, message, code, callbacks);
                    } else {
                        showSimpleDialog(activity, title, message, code);
                    }
                }
            });
        }
    }

    public static void showSimpleDialog(Activity activity, String title, String message, int code) {
        // The positive label is an empty literal and the negative label comes from a string
        // resource; no action listeners are attached here.
        new MessageDialog(activity).setTitle(null).setMessage(message).setPositiveText("").setNegativeText(activity.getString(R.string.n_)).getDialog().show();
    }

    public static void showTrimFragment(FragmentActivity activity, long duration, boolean z) {
        if (activity != null && !activity.isFinishing()) {
            // Skips adding when a NoticeFragment is already visible, so repeated calls do not
            // stack copies.
            if (!FragmentChecks.hasVisibleFragment(activity, NoticeFragment.class)) {
                try {
                    // The duration is stored as its absolute value, so an input of -3000 reaches
                    // the fragment as 3000.
                    Bundle bundle = BundleBuilder.create().putBoolean(StringDecoder.decode("", ""), z).putLong(StringDecoder.decode("", ""), Math.abs(duration)).getBundle();
                    // The fragment goes into container R.id.r9, and its class name serves as both
                    // tag and back-stack name. commitAllowingStateLoss lets this run after state
                    // is saved, but the transaction can be lost if the activity is recreated.
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.r9, NoticeFragment.class, bundle, NoticeFragment.class.getName()).addToBackStack(NoticeFragment.class.getName()).commitAllowingStateLoss();
                    CrashReporter.logEvent(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void showConfirmDialog(Activity activity, String title, String message, int code, DialogCallbacks callbacks) {
        if (activity != null && !activity.isFinishing()) {
            // The negative button triggers onPositiveClick and the positive button triggers
            // onNegativeClick; the dismiss listener calls onCancel.
            new MessageDialog(activity).setTitle(null).setMessage(message).setNegativeAction(view -> runFirstAction(callbacks, view)).setPositiveAction(view -> runSecondAction(callbacks, view)).setDismissListener(dialog -> runCancelAction(callbacks, dialog)).getDialog().show();
        }
    }

    public static void showChoiceDialog(Activity activity, String message, DialogCallbacks callbacks, String positiveButtonText) {
        if (activity != null && !activity.isFinishing()) {
            // Same hook wiring as showConfirmDialog, with a caller-supplied positive button label.
            new MessageDialog(activity).setTitle(null).setMessage(message)
                    .setPositiveText(positiveButtonText)
                    .setNegativeAction(view -> runFirstActionAlt(callbacks, view))
                    .setPositiveAction(view -> runSecondActionAlt(callbacks, view))
                    .setDismissListener(dialog -> runCancelActionAlt(callbacks, dialog))
                    .getDialog().show();
        }
    }
}
