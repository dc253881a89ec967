/*
 * Checks that videos the loader finds after the presenter has run create, start and resume reach
 * the view through onDraftsLoaded. The test writes a 64-byte file into the movies directory. It
 * builds a proxy view that records every list it receives. It runs the presenter lifecycle, starts
 * the loader itself, then polls the main looper until a list arrives.
 */
package app.edit.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.media.VideoLoaderManager;
import app.util3.StoragePaths;
import model.VideoItem;
import views.VideoListView;

@RunWith(RobolectricTestRunner.class)
public class ImagePickPresenterTest {

    @Test
    @SuppressWarnings("unchecked")
    public void videosLoadedAfterTheScreenResumesAreShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(StoragePaths.getMoviesDirWithSlash(context) + "a.mp4");
        // The file only has to exist and be non-empty; its 64 bytes are zeros, not real video
        // data.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<List<VideoItem>> shown = new ArrayList<>();
        // The proxy answers all VideoListView methods: getActivity returns the real activity,
        // boolean methods return false (so isDetached reports false), and every other call returns
        // null.
        VideoListView view = (VideoListView) Proxy.newProxyInstance(VideoListView.class.getClassLoader(),
                new Class<?>[]{VideoListView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onDraftsLoaded")) {
                        shown.add((List<VideoItem>) args[0]);
                    }
                    if (method.getName().equals("getActivity")) {
                        return activity;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        ImagePickPresenter presenter = new ImagePickPresenter(view);
        presenter.processCreate(null, null, null);
        presenter.processStart();
        presenter.processResume();

        // The storage permission names are hidden, so the screen counts as not permitted: the loader is
        // started as loadMediaIfPermitted starts it.
        VideoLoaderManager.getInstance().initLoader(activity, null);
        // Up to 100 rounds of a 50 ms sleep and a looper idle, about five seconds, allow for the
        // load running off the test thread and delivering through the main looper; the loop stops
        // as soon as one list is recorded.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, shown.size());
        // The first item's path must be the file written above, which shows the list came from the
        // movies directory.
        assertEquals(video.getPath(), shown.get(0).get(0).getPath());
        presenter.processDestroy();
    }
}
