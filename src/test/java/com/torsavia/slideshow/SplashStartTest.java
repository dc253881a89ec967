/*
 * Checks that the tests run under InstashotApplication, and that the splash screen, after 3
 * seconds of main-looper time, has started another screen and is finishing.
 */
package com.torsavia.slideshow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.jalralin.instashot.InstashotApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Test
    public void splashStartsTheNextScreenAndCloses() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof InstashotApplication);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs delayed work up to 3 seconds ahead, so a start the splash posts with a delay inside
        // that window has happened before the assertions.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
