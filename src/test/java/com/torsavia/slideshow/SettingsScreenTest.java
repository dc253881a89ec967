/*
 * Clicks each settings row and checks where it leads. pa starts FeedbackActivity, a3r starts
 * SettingWebViewActivity, a_4 starts a chooser, and a9f shows LanguageFragment inside the same
 * activity.
 */
package com.torsavia.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.dialog.LanguageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import slideshow.videomaker.music.photoslideshow.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void settingRowsOpenTheirScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Each getNextStartedActivity call removes the start it returns, so each assertion sees
        // only the start made by the click just before it.
        activity.findViewById(R.id.pa).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.a3r).performClick();
        assertEquals(SettingWebViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.a_4).performClick();
        // This row starts a chooser rather than a named screen, so its action is checked instead
        // of its component.
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void languageRowShowsTheLanguagePanel() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.a9f).performClick();
        // Fragment transactions commit asynchronously on the main looper, so the looper is idled
        // before the fragment is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LanguageFragment.class.getName()));
    }
}
