/*
 * Types text into the feedback screen and taps its submit control. It then checks that a chooser
 * was started whose inner email intent carries the typed text, and that the screen is finishing.
 */
package com.torsavia.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import slideshow.videomaker.music.photoslideshow.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTest {

    @Test
    public void submitSendsTheTypedFeedbackAndCloses() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.p_)).setText("crash when adding music");

        activity.findViewById(R.id.ab4).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real email intent as its EXTRA_INTENT parcelable, so the typed
        // text is looked for on that inner intent rather than on the chooser.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra("").contains("crash when adding music"));
        assertTrue(activity.isFinishing());
    }
}
