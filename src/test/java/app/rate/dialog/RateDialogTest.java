/*
 * Drives the rating dialog. Submitting with five stars must open the store page for the app's own
 * package. Submitting with three stars must open FeedbackActivity instead. Tapping a star without
 * submitting must leave no scheduled main-looper work once its animation has finished.
 */
package app.rate.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.torsavia.slideshow.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * Shows the dialog through RateManager and idles the looper so it appears. It then taps the
     * given star and the submit button, and idles again so the resulting activity start is
     * recorded.
     */
    private Dialog rate(Activity activity, int starId) {
        new RateManager(activity, false, false).show(activity, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(starId).performClick();
        dialog.findViewById(ViewIds.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        rate(activity, ViewIds.star5);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data string must be the store details URL with the app's own package name as its id.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void fewerStarsOpenTheFeedbackPageInstead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        rate(activity, ViewIds.star3);

        // With three stars the next started activity is the feedback screen, not the store.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAStarAnimatesTheIconOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RateManager(activity, false, false).show(activity, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Only the star is tapped, with no submit, so only the icon animation's tasks should
        // follow.
        dialog.findViewById(ViewIds.star3).performClick();
        // Shrink and grow back take 240 ms, a few dozen frames; after that nothing is left to run.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued tasks one at a time until the next scheduled time is zero; the cap of 1000
        // steps stops an animation that keeps rescheduling itself from hanging the test.
        for (int i = 0; i < 1000 && !Duration.ZERO.equals(looper.getNextScheduledTaskTime()); i++) {
            looper.runOneTask();
        }

        // If tasks were still scheduled after 1000 steps, this fails rather than passing on a loop
        // that simply ran out.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
