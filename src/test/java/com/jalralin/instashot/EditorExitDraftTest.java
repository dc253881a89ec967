package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import app.draft.DraftOpener;
import app.draft.DraftSaver;
import app.settings.AppPreferences;
import app.util.FileUtils2;
import app.util3.AppUtils;

import clip.ClipQueueManager;

import slideshow.videomaker.music.photoslideshow.R;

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

    /** Two messages shown in a row, then the editor destroyed (as by a rotation) while the first is still open. */
    @Test
    public void theEditorDestroyedWithTwoMessagesOpenClosesBoth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.setDraftPath(context, null);
        TimelineManager.getInstance(context).clear();
        TimelineManager.getInstance(context).addClip(0, new VideoClipItem(photoClip(context)));
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class).create().start().resume();
        VideoEditActivity editor = controller.get();
        editor.showErrorDialog(1, "first");
        Dialog first = ShadowDialog.getLatestDialog();
        editor.showErrorDialog(2, "second");
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        controller.pause().stop().destroy();

        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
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
        // The editor sent to the background keeps its draft (the back key would also reset the editor).
        controller.pause();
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
        controller.stop().destroy();
        timeline.clear();

        ActivityController<VideoEditActivity> recreated = Robolectric.buildActivity(VideoEditActivity.class).create(state).start().resume();
        assertEquals(1, timeline.getClipCount());
        assertEquals(new File(context.getFilesDir(), "photo.png").getPath(), timeline.getClip(0).getMediaInfo().getPath());
        recreated.pause().stop().destroy();
    }

    /**
     * A project edited and left, then a new one from the home's create entry: the editor's exit and the
     * create entry reset the editor, so the new project has none of the last one's clips, song, pip clip
     * or sticker and names a draft file of its own; the last draft's file stays as it was.
     */
    @Test
    public void aNewProjectFromCreateAfterAProjectWasLeftStartsEmptyOnANewDraft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EditorStart.addPictureClips(2);
        VideoEditActivity editor = EditorStart.open();
        // The last project's pip clip, as the pip panel's pick reaches the editor (EditorOverlayTest), and its
        // song and sticker, in the stores the editor keeps them in.
        editor.openPipFragment(null);
        EditorStart.idle();
        ClipQueueManager.getInstance().notifyListeners(EditorStart.pictureClip("pip.png", Color.YELLOW));
        EditorStart.idle();
        ClipManager.getInstance(context).addClip(new CopiedClip(null));
        ItemManager.getInstance(context).addItem(new StickerItem(context));
        assertEquals(1, AudioClipManager.getInstance(context).getItemCount());
        String lastDraft = AppPreferences.getDraftPath(context);
        // Back out of the panels, then out of the editor.
        while (editor.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            editor.onBackPressed();
        }
        editor.onBackPressed();
        EditorStart.idle();
        Intent home = shadowOf(editor).getNextStartedActivity();
        EditorStart.close();
        // The last draft's file, as its save writes it (the write stops at the hidden temp-file prefix).
        FileUtils2.writeText(lastDraft, "last");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        main.findViewById(R.id.main_create).performClick();
        EditorStart.idle();
        assertEquals(0, TimelineManager.getInstance(context).getClipCount());
        assertEquals(0, ClipManager.getInstance(context).getClipCount());
        assertEquals(0, AudioClipManager.getInstance(context).getItemCount());
        assertEquals(0, ItemManager.getInstance(context).getItemCount());

        // The clip the selection puts on the timeline opens the new project's editor, on a draft of its own,
        // which its exit keeps.
        TimelineManager.getInstance(context).addClip(0, EditorStart.pictureClip("new.png", Color.GREEN));
        VideoEditActivity next = EditorStart.open();
        String newDraft = AppPreferences.getDraftPath(context);
        assertTrue(newDraft.endsWith(".profile"));
        assertNotEquals(lastDraft, newDraft);
        AtomicBoolean saved = new AtomicBoolean();
        DraftSaver.getInstance().addListener(() -> saved.set(true));
        next.onBackPressed();
        for (int i = 0; i < 300 && !saved.get(); i++) {
            Thread.sleep(10);
            EditorStart.idle();
        }
        EditorStart.close();
        assertTrue(saved.get());
        assertEquals("last", FileUtils2.readFileText(lastDraft));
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
        info.setImage(true);
        VideoClip2 clip = new VideoClip2();
        clip.setMediaInfo(info);
        return clip;
    }
}
