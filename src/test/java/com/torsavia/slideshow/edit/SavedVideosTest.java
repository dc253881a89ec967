/*
 * Checks the home screen's recent-videos row and the saved-videos page against MP4 files written
 * into the app's movies directory. saveVideo writes a file of a given size and modification time.
 * Each test then builds MainActivity and uses idleUntil to wait for background loading before
 * reading adapters, fragments and files. One test opens a video's details page and waits for the
 * copy it caches; another drives the list presenter's rename and delete; the last checks the
 * presenter's file-name validation.
 */
package com.torsavia.slideshow.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.fragment.video.VideoDetailsFragment;
import com.torsavia.slideshow.edit.adapter.VideoListAapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util3.AppUtils;
import app.util3.StoragePaths;
import slideshow.videomaker.music.photoslideshow.R;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {

    @Test
    public void recentRowListsSavedVideosAndATapPlaysOneInTheDetailsPage() throws Exception {
        // Times of 4000, 3000, 2000 and 5000 seconds order the files; empty.mp4 is the newest, but
        // it has 0 bytes, which leaves c.mp4 as the newest non-empty file.
        File newest = saveVideo("c.mp4", 64, 4000);
        saveVideo("b.mp4", 64, 3000);
        saveVideo("a.mp4", 64, 2000);
        saveVideo("empty.mp4", 0, 5000);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recent = home.findViewById(R.id.main_recent);
        idleUntil(() -> recent.getAdapter().getItemCount() > 0);

        // the three newest, of which the empty file is left out
        assertEquals(2, recent.getAdapter().getItemCount());
        // Laying out the list creates its row views, which getChildAt reads.
        layOut(recent);
        // Row 0, the newest kept file, shows 00:00 in its duration label.
        assertEquals("00:00", ((TextView) recent.getChildAt(0).findViewById(R.id.mk)).getText().toString());
        recent.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        Fragment details = home.getSupportFragmentManager().findFragmentByTag(VideoDetailsFragment.class.getName());
        // The details page receives the clicked file's path in its arguments, which shows that row
        // 0 was c.mp4.
        assertEquals(newest.getPath(), details.getArguments().getString("Key.Video.Preview.Path"));
        // the file scheme is hidden (FileUtils.uriToPath), so the page plays a copy in the disk cache named by the uri's MD5
        File cache = new File(AppUtils.getDiskCacheDir(home));
        // Waits until the cache holds exactly one file, of the same length as the source.
        idleUntil(() -> cache.listFiles().length == 1 && cache.listFiles()[0].length() == newest.length());
        assertTrue(cache.list()[0].startsWith(AppUtils.md5(Uri.fromFile(newest).toString())));
    }

    @Test
    public void savedVideosPageOpensFromTheHomeAndItsPresenterRenamesAndDeletes() throws Exception {
        File first = saveVideo("a.mp4", 64, 2000);
        File second = saveVideo("b.mp4", 64, 3000);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recent = home.findViewById(R.id.main_recent);
        idleUntil(() -> recent.getAdapter().getItemCount() > 0);

        home.findViewById(R.id.main_recent_more).performClick();
        ShadowLooper.idleMainLooper();
        ProjectFragment page = (ProjectFragment) home.getSupportFragmentManager().findFragmentByTag(ProjectFragment.class.getName());
        // The more link opens the saved-videos page with its video tab selected.
        assertTrue(page.isVideoTabSelected());
        VideoListFragment list = (VideoListFragment) page.getChildFragmentManager().getFragments().get(0);
        VideoListAapter adapter = (VideoListAapter) ((RecyclerView) list.getView().findViewById(R.id.cb)).getAdapter();
        // Both saved files must be listed; the list loads asynchronously, hence the polling.
        idleUntil(() -> adapter.getData().size() == 2);
        // the storage permission names are hidden: the page counts as empty and shows its empty view
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.n8).getVisibility());

        // Index 1 turns out to be a.mp4, the older file, as the checks on first below show, so the
        // list runs newest first.
        VideoItem renamed = adapter.getData().get(1);
        list.presenter.startSaveToFile(renamed, "trip", 1, new RenameDraftCallback(list, 1));
        // the path separator is hidden (FileUtils2.getParentPath), so the new name follows the whole old path
        idleUntil(() -> renamed.getPath().equals(first.getPath() + "trip.mp4"));
        assertTrue(new File(renamed.getPath()).exists());
        assertFalse(first.exists());

        // Index 0 is b.mp4, the newer file, and the wait below is on that file.
        VideoItem deleted = adapter.getData().get(0);
        // Called with false, this removes the file, as the wait on second and the check on the
        // item's path confirm.
        list.presenter.startShareTask(deleted, false, new OpenDraftCallback(list, deleted));
        idleUntil(() -> !second.exists());
        assertFalse(new File(deleted.getPath()).exists());
    }

    @Test
    public void renameRefusesNamesWithPathCharacters() throws Exception {
        saveVideo("a.mp4", 64, 2000);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_recent_more).performClick();
        ShadowLooper.idleMainLooper();
        ProjectFragment page = (ProjectFragment) home.getSupportFragmentManager().findFragmentByTag(ProjectFragment.class.getName());
        VideoListFragment list = (VideoListFragment) page.getChildFragmentManager().getFragments().get(0);

        // Each name holds one of /, :, ? or *, and each must be reported invalid; a name with only
        // a space and digits must pass.
        for (String name : Arrays.asList("a/b", "a:b", "a?b", "a*b")) {
            assertTrue(name, list.presenter.hasInvalidFileNameChars(name));
        }
        assertFalse(list.presenter.hasInvalidFileNameChars("trip 2024"));
    }

    private static File saveVideo(String name, int size, long modified) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The directory path already ends with a separator, so the name is appended directly.
        File file = new File(StoragePaths.getMoviesDirWithSlash(context) + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes; a size of 0 gives an empty file.
            out.write(new byte[size]);
        }
        // setLastModified takes milliseconds, so the seconds are scaled: 4000 becomes 4,000,000
        // ms.
        file.setLastModified(modified * 1000L);
        return file;
    }

    private static void layOut(RecyclerView view) {
        // An exact 1080 x 600 size lays out the list's rows without laying out the home screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 seconds, before the
        // final assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
