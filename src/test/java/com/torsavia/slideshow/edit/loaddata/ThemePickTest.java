/*
 * Tests the home screen's theme catalogue. With no template data, the theme list fragment closes
 * itself. Once the bundled JSON from a raw resource is handed to the template client, the list
 * shows a group's themes, and a tap opens the media selection with the tapped theme's ServerData
 * in its arguments. A second test reaches the same hand-over through the template pages that the
 * promo helper opens. Both tests drive the main looper by hand between steps, and each one clears
 * the template data afterwards.
 */
package com.torsavia.slideshow.edit.loaddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.MainActivity;
import com.torsavia.slideshow.edit.TemplateScrollFragment;
import com.torsavia.slideshow.edit.ThemeListFragment;
import com.torsavia.slideshow.edit.adapter.HomeThemeAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui4.FragmentUtils;
import promo.PromoHelper;
import slideshow.videomaker.music.photoslideshow.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemePickTest {

    @After
    public void dropCatalogue() {
        // LoadManager.getInstance() is one shared instance that outlives each test. Clearing its
        // template data here means a later test starts with an empty home again.
        LoadManager.getInstance().templateClient.setData(null);
    }

    @Test
    public void themeListShowsTheBundledThemesAndAPickOpensTheMediaSelectionWithIt() throws IOException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the catalogue's data file name and charset are hidden: the home gets no theme groups,
        // and the theme list closes itself without them
        assertEquals(0, ((HomeThemeAdapter) ((RecyclerView) home.findViewById(R.id.main_theme_list)).getAdapter()).getData().size());
        assertNull(showThemeList(home, "travel"));

        giveBundledCatalogue(home);
        RecyclerView list = showThemeList(home, "travel").findViewById(R.id.a7p);
        assertEquals(2, list.getAdapter().getItemCount());
        // Robolectric creates no row views for a RecyclerView until it is measured and laid out.
        // Without this step, getChildAt(0) would return null.
        layOut(list);
        list.getChildAt(0).performClick();
        idle();

        // The first row of the "travel" group in the bundled data carries the id travel_1, and
        // that is the ServerData the tap hands on.
        assertEquals("travel_1", pickedTheme(home).serverID);
    }

    @Test
    public void themePagesUseTheShownThemeInTheMediaSelection() throws IOException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        giveBundledCatalogue(home);
        PromoHelper.Companion.showPromo(true, home, 0);
        idle();
        View pages = home.getSupportFragmentManager().findFragmentByTag(TemplateScrollFragment.class.getName()).getView();
        assertEquals(4, ((RecyclerView) pages.findViewById(R.id.a7o)).getAdapter().getItemCount());

        pages.findViewById(R.id.ail).performClick();
        idle();

        assertEquals("love_1", pickedTheme(home).serverID);
    }

    /** What TemplateLoadClient.loadData hands on once it has read R.raw.j. */
    private static void giveBundledCatalogue(MainActivity home) throws IOException {
        try (InputStream in = home.getResources().openRawResource(R.raw.j)) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            LoadManager.getInstance().templateClient.setData(new Gson().fromJson(json, TemplateLoadClient.TemplateModel.class));
        }
    }

    /** Opens the theme list at a group as the "more" entry of a home theme row does. */
    private static View showThemeList(MainActivity home, String group) {
        Bundle args = new Bundle();
        args.putString(ThemeListFragment.groupNameKey, group);
        FragmentUtils.showFragment(home, ThemeListFragment.class, 0, 0, R.id.r9, args, true, false);
        idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag(ThemeListFragment.class.getName());
        // The lookup is by the class-name tag. A list that has closed itself is no longer found,
        // so the caller gets null instead of a view.
        return shown == null ? null : shown.getView();
    }

    private static ServerData pickedTheme(MainActivity home) {
        // The arguments are scanned for the first value that is a ServerData rather than read
        // under a fixed key. The method returns null when no such value is present.
        Bundle args = home.getSupportFragmentManager().findFragmentByTag(VideoSelectionCenterFragment.class.getName()).getArguments();
        for (String key : args.keySet()) {
            if (args.get(key) instanceof ServerData) {
                return (ServerData) args.get(key);
            }
        }
        return null;
    }

    private static void layOut(RecyclerView view) {
        // Exact 1080 by 1920 specs give the list a full-screen size, so its adapter binds at least
        // the first row.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so fragment transactions and click work
        // posted there finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
