package wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.jalralin.appwall.SelectionScreen;
import com.jalralin.instashot.VideoEditActivity;

import app.ui2.ConfirmDialog;
import media.loader.MediaLoaderManager;
import model.MediaItem2;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The media selection screen opened from the home's create entry: its list of the device's photos
 * by folder, taps that fill the selected strip, and the hand-over to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectionTest {
    private final SelectionScreen screen = new SelectionScreen();
    private BaseWallFragment<?, ?> wall;

    @Before
    public void openAndGrantStorage() throws Exception {
        screen.openFromHome();
        // Confirming the permission dialog asks the system for the storage permission names,
        // which are hidden (empty): the platform refuses the request and the job stops there.
        ConfirmDialog dialog = (ConfirmDialog) screen.activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialog.class.getName());
        assertThrows(IllegalArgumentException.class, () -> dialog.getView().findViewById(R.id.fu).performClick());
        ShadowLooper.idleMainLooper();

        // Beyond the stop: what the permission helper runs once the permission is granted. The
        // grid's cells stop at the hidden colour of AppCompatWallView:96 when they are laid out,
        // so the grid is kept from being laid out as soon as the wall stands.
        screen.center.onPermissionsGranted(1001, Collections.emptyList());
        for (int i = 0; i < 100 && (wall == null || wall.wallRecyclerView == null); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            wall = findWall(screen.center);
        }
        wall.wallRecyclerView.setVisibility(View.GONE);
        SelectionScreen.waitFor(() -> wall.wallAdapter.getItemCount() == screen.images.size());
    }

    @After
    public void close() {
        // The wall's presenter lets go of the device's media loaders, which outlive the test.
        screen.controller.pause().stop().destroy();
    }

    @Test
    public void createEntryListsThePhotosByFolder() {
        assertEquals(screen.images, paths(wall.wallAdapter.getItemCount(), i -> wall.wallAdapter.getItemAt(i)));
        assertEquals(3, wall.directoryAdapter.getItemCount());
        assertEquals(screen.images.subList(0, 1), paths(1, i -> wall.directoryAdapter.getItem(1).getItems().get(i)));
        assertEquals(screen.images.subList(1, 2), paths(1, i -> wall.directoryAdapter.getItem(2).getItems().get(i)));
    }

    @Test
    public void tapsFillTheStripOnceWithOneAddEntryAndTheEditorOpens() {
        RecyclerView strip = screen.center.getView().findViewById(R.id.a9p);

        // A tap on a cell runs the grid's tap handler. Each pick then goes to the clip queue, whose
        // uri keys stop at the hidden file scheme of FileUtils.uriToPath.
        assertThrows(NullPointerException.class, () -> wall.recyclerItemListener.onItemBindImpl(null, null, 0));
        assertThrows(NullPointerException.class, () -> wall.recyclerItemListener.onItemBindImpl(null, null, 1));

        List<MediaItem2> picked = wall.selectedItems;
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(screen.images, paths(2, picked::get));
        assertEquals(1, picked.get(2).getItemType());
        assertTrue(screen.center.getView().findViewById(R.id.d3).isEnabled());

        // Beyond the stop: the presenter's hand-over once the picks are the project's clips.
        screen.center.openEditor();
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void deleteAllLeavesNothingPickedAndTheAddEntryBack() {
        RecyclerView strip = screen.center.getView().findViewById(R.id.a9p);
        assertThrows(NullPointerException.class, () -> wall.recyclerItemListener.onItemBindImpl(null, null, 0));
        assertThrows(NullPointerException.class, () -> wall.recyclerItemListener.onItemBindImpl(null, null, 1));
        // Beyond the stop: the loader's mark that the presenter's addClip sets on each pick. The clip queue keys
        // its clips through the same hidden scheme, so it holds none here; delete-all empties it all the same.
        MediaLoaderManager loader = MediaLoaderManager.getInstance(screen.activity);
        screen.images.forEach(loader::toggleSelection);
        assertTrue(loader.isSelected(screen.images.get(1)));

        screen.center.getView().findViewById(R.id.ky).performClick();

        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(1, wall.selectedItems.get(0).getItemType());
        for (int i = 0; i < screen.images.size(); i++) {
            assertFalse(loader.isSelected(screen.images.get(i)));
            assertFalse(wall.wallAdapter.getItemAt(i).isSelected());
        }
        assertFalse(screen.center.getView().findViewById(R.id.d3).isEnabled());
    }

    private static BaseWallFragment<?, ?> findWall(Fragment parent) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (child instanceof BaseWallFragment) {
                return (BaseWallFragment<?, ?>) child;
            }
            BaseWallFragment<?, ?> wall = findWall(child);
            if (wall != null) {
                return wall;
            }
        }
        return null;
    }

    private static List<String> paths(int count, IntFunction<MediaItem2> items) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            paths.add(items.apply(i).getPath());
        }
        return paths;
    }
}
