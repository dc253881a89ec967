/*
 * Drives the app's start screens in Robolectric. One test clicks through the guide, builds the
 * home from the intent the guide starts, and checks its theme list header, recent entry, create
 * button and settings button. The other test stores the state of a stopped save at a chosen age
 * and builds a fresh home each time, checking whether that state is cleared or the result page is
 * started.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.videoengine.VideoProject;
import com.torsavia.slideshow.GuideActivity;
import com.torsavia.slideshow.SettingActivity;
import com.torsavia.slideshow.edit.adapter.HomeThemeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.settings.AppPreferences;

import slideshow.videomaker.music.photoslideshow.R;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void guideOpensTheHomeWithItsThemeListCreateAndSettings() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The test expects three clicks on the guide's action to reach the point where the guide
        // starts its next activity; the home is built from that very intent.
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.guide_action).performClick();
        }
        Intent next = shadowOf(guide).getNextStartedActivity();

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView themes = home.findViewById(R.id.main_theme_list);
        HomeThemeAdapter adapter = (HomeThemeAdapter) themes.getAdapter();
        assertEquals(1, adapter.getHeaderLayoutCount());
        assertNotNull(home.findViewById(R.id.main_recent));

        home.findViewById(R.id.main_create).performClick();
        // Idling the main looper runs the work the click posted, such as a pending fragment
        // commit, before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(VideoSelectionCenterFragment.class.getName()));

        home.findViewById(R.id.main_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExportStoppedADayAgoIsDroppedAndANewerOneReopensItsResultPage() {
        Context context = RuntimeEnvironment.getApplication();
        // Two days old: the home clears the stored transcode info and starts no activity.
        stoppedExport(context, TimeUnit.DAYS.toMillis(2));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(AppPreferences.getVideoTransCodeInfo(context));
        assertNull(shadowOf(home).getNextStartedActivity());

        // One hour old: a fresh home starts the result page instead.
        stoppedExport(context, TimeUnit.HOURS.toMillis(1));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(VideoResultActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores the project, the result page's saving flag, and a last save time set `age`
     * milliseconds before now.
     */
    private static void stoppedExport(Context context, long age) {
        AppPreferences.setVideoTransCodeInfo(context, new VideoProject());
        AppPreferences.setResultPageSaving(context, true);
        AppPreferences.setLastSavedTimeMs(context, System.currentTimeMillis() - age);
    }
}
