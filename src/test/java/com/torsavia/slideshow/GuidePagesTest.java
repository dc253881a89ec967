/*
 * Taps the guide's single action button through its pages. Each tap before the last only moves the
 * pager, and the tap on the last page starts the main screen and finishes the guide.
 */
package com.torsavia.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager2.widget.ViewPager2;

import com.jalralin.instashot.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import slideshow.videomaker.music.photoslideshow.R;

@RunWith(RobolectricTestRunner.class)
public class GuidePagesTest {

    @Test
    public void buttonWalksThePagesThenOpensTheMainScreen() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.guide_pager);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.guide_action).performClick();
        activity.findViewById(R.id.guide_action).performClick();
        // Two taps from the first page reach index 2, and no activity has been started at that
        // point.
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadow.getNextStartedActivity());

        // The third tap, made on index 2, leaves the pager and is expected to start MainActivity.
        activity.findViewById(R.id.guide_action).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
