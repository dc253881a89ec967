package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import app.draft.DraftOpener;
import app.draft.DraftSaver;
import app.settings.AppPreferences;
import app.util.FileUtils2;
import app.util3.AppUtils;

/**
 * Leaving the editor keeps the project as a draft: the editor names a draft file in the drafts
 * folder and its back key runs the draft save. The save stops at the hidden temp-file prefix
 * (README), so the file is not written; the drafts page is tested on a draft written at such a
 * path (DraftsPageTest). The editor is resumed without being laid out, since its timeline's clip
 * cells stop at a hidden colour (README).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorExitDraftTest {

    @Test
    public void backKeySavesTheProjectAsADraftAndReturnsHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As on a fresh install: no draft path yet (PrefsManager keeps its store from test to test).
        AppPreferences.setDraftPath(context, null);
        TimelineManager.getInstance(context).clear();
        TimelineManager.getInstance(context).addClip(0, new VideoClipItem(photoClip(context)));
        AtomicBoolean saved = new AtomicBoolean();
        DraftSaver.getInstance().addListener(() -> saved.set(true));
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class).create().start().resume();
        VideoEditActivity editor = controller.get();

        File draft = new File(AppPreferences.getDraftPath(context));
        assertEquals(new File(AppUtils.getVideoProfileDir(context)), draft.getParentFile());
        assertTrue(draft.getName().matches("Video_\\d{8}_\\d{9}\\.profile"));

        editor.onBackPressed();
        for (int i = 0; i < 300 && !saved.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.get());
        assertTrue(editor.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop();
    }

    /**
     * The code past the hidden draft-list check (restoreProject), reached by the editor recreated
     * from its saved state once its process has ended: the editor reloads the draft that DraftPath
     * names into its timeline, since the item count its last draft save recorded differs from the
     * empty stores.
     */
    @Test
    public void theEditorRecreatedAfterItsProcessEndedRestoresItsDraft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.setDraftPath(context, null);
        TimelineManager timeline = TimelineManager.getInstance(context);
        timeline.clear();
        timeline.addClip(0, new VideoClipItem(photoClip(context)));
        AtomicBoolean saved = new AtomicBoolean();
        DraftSaver.getInstance().addListener(() -> saved.set(true));
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class).create().start().resume();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        controller.get().onBackPressed();
        for (int i = 0; i < 300 && !saved.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The draft file as the save stages it (its staging stops at the hidden temp-file prefix).
        TimelineSnapshot snapshot = new TimelineSnapshot();
        snapshot.mediaClips = timeline.getClipInfos();
        DraftOpener draft = new DraftOpener(context, AppPreferences.getDraftPath(context));
        assertTrue(draft.tryPrepareDraft(snapshot));
        FileUtils2.writeText(AppPreferences.getDraftPath(context), new Gson().toJson(draft.getItem()));
        controller.pause().stop().destroy();
        timeline.clear();

        ActivityController<VideoEditActivity> recreated = Robolectric.buildActivity(VideoEditActivity.class).create(state).start().resume();
        assertEquals(1, timeline.getClipCount());
        assertEquals(new File(context.getFilesDir(), "photo.png").getPath(), timeline.getClip(0).getMediaInfo().getPath());
        recreated.pause().stop().destroy();
    }

    private static VideoClip2 photoClip(Context context) throws Exception {
        File photo = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaInfo info = new MediaInfo();
        info.setPath(photo.getPath());
        info.setWidth(8);
        info.setHeight(8);
        info.setMuted(true);
        VideoClip2 clip = new VideoClip2();
        clip.setMediaInfo(info);
        return clip;
    }
}
