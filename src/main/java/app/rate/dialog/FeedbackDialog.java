/*
 * Starts FeedbackActivity from the given context and, when a callback is given, reports a feedback
 * event to it; the config is not read.
 */
package app.rate.dialog;

import android.content.Context;
import android.content.Intent;

import app.callback.TaskCallback;
import app.rate.config.RateConfig;

import com.torsavia.slideshow.FeedbackActivity;

/**
 * Follows a rating below five stars: takes the user to the feedback screen.
 */
public class FeedbackDialog {

    public void show(Context context, RateConfig config, TaskCallback callback) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (callback != null) {
            callback.onInfo("AppRate_new", "Like", "Feedback");
        }
    }
}
