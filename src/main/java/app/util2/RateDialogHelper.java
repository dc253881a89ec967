/*
 * Decides when to offer the rating dialog and connects its callbacks to preference flags,
 * analytics events and the feedback screen. checkRateDialog compares the create and show counters
 * from PreferenceHelper against fixed thresholds. Once the hasRated flag written by
 * showRateDialog's cancel callback is set, checkRateDialog stops at once.
 */
package app.util2;

import app.callback.TaskCallback;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jalralin.instashot.InstashotApplication;
import com.torsavia.slideshow.FeedbackActivity;

import app.settings.AppPreferences;
import app.rate.dialog.RateManager;

import app.util3.EventTracker;

import java.util.HashMap;

public class RateDialogHelper {
    public static void showRateDialog(final Activity activity) {
        RateManager rateDialog = new RateManager(activity, true, true);
        rateDialog.setHideInIndonesia(false);
        rateDialog.show(activity, new TaskCallback() {
            @Override
            public void onStart() {
                // Marks the app as rated and opens FeedbackActivity; onComplete does the same
                // under a different event label.
                AppPreferences.setRated(activity, true);
                EventTracker.logEvent("Rate", "manualFeedback");
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete() {
                AppPreferences.setRated(activity, true);
                EventTracker.logEvent("Rate", "haveSendFeedback");
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
            }

            @Override
            public void onCancel() {
                AppPreferences.setRated(activity, true);
                EventTracker.logEvent("Rate", "rateUs");
                // Only this callback writes the hasRated key, which checkRateDialog reads to stop
                // offering the dialog.
                PreferenceManager.getDefaultSharedPreferences(InstashotApplication.getAppContext()).edit()
                    .putBoolean("hasRated", true).apply();
            }

            @Override
            public void onInfo(String result, String function, String msg) {
                // Logs the result as the event name, with function and message joined by a slash.
                EventTracker.logEvent(result, function + "/" + msg);
            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onStateChanged(int state) {
                EventTracker.logEvent("Rate", "cancelDialog");
            }
        }, false);
    }

    public static void checkRateDialog(final Activity activity, final boolean isNextMode) {
        // Maps the create count at which the dialog may appear to the show count expected then
        final HashMap<Integer, Integer> map = new HashMap();
        map.put(2, 0);
        map.put(6, 1);
        map.put(10, 2);
        map.put(14, 3);
        if (PreferenceManager.getDefaultSharedPreferences(InstashotApplication.getAppContext()).getBoolean("hasRated", false)) {
            return;
        }
        final int index = PreferenceHelper.getShowRateCount();
        if (isNextMode) {
            final int current = PreferenceHelper.getCreateCount();
            Integer val = map.get(current);
            // The show counter must equal the value mapped for the create count. For example,
            // create count 6 with show count 1 qualifies, but 6 with 0 does not, so each threshold
            // leads to at most one showing.
            if (val != null && val == index && (current == 2 || current == 6 || current == 10 || current == 14)) {
                showRateIfNeeded(activity);
                // The show count advances even when showRateIfNeeded does not show the dialog, so
                // the threshold is used up either way.
                PreferenceHelper.setShowRateCount(index + 1);
            }
        }
    }

    private static void showRateIfNeeded(Activity activity) {
        final int nextMode = PipMaskParams.getMode();
        // The condition holds only for mode 2.
        if ((nextMode == 1 || nextMode == 2) && nextMode != 1) {
            showRateDialog(activity);
        }
    }
}
