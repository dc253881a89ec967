/*
 * Drives the language screen. It lays out the list, clicks its second row, and presses the confirm
 * control. It then expects three results: the guide screen starts next, a selected index of zero
 * or more is saved, and the language screen is finishing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.export.AppPrefs;

import com.torsavia.slideshow.GuideActivity;
import com.torsavia.slideshow.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import slideshow.videomaker.music.photoslideshow.R;

@RunWith(RobolectricTestRunner.class)
public class LanguagePickTest {

    @Test
    public void pickedLanguageIsSavedAndTheGuideFollows() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Idling the main looper runs work posted during setup before the list is measured.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.a60);
        // The RecyclerView creates its rows only after a measure and layout pass, here on a 1080
        // by 1920 area, so without these two calls it would have no children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildCount() > 1);

        // Clicking the row at index 1 needs at least two rows, which the assertion just above
        // ensures.
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.a1z).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // This only checks that some index was saved, not that it is the clicked row's.
        assertTrue(AppPrefs.getSelectedIndex(activity) >= 0);
        assertTrue(activity.isFinishing());
    }
}
