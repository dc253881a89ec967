package com.jalralin.instashot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.startup.EditorInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util2.EventBusHelper;

/** Opens the editor as the media selection does, on picture clips of files the test writes. */
public final class EditorStart {
    private static ActivityController<VideoEditActivity> controller;

    private EditorStart() {
    }

    /**
     * A new project of picture clips. The selection's import takes every picture for a video (its file
     * signature is hidden), so each clip is built as the import's quick path builds
     * a picture's clip.
     */
    public static void addPictureClips(int count) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // A new project, as the home's create entry starts one: the editor's stores are process-wide.
        EditorInitializer.resetEditor(context, true, false, false);
        TimelineManager timeline = TimelineManager.getInstance(context);
        for (int i = 0; i < count; i++) {
            timeline.addClip(timeline.getClipCount(), pictureClip("picture" + i + ".png", i % 2 == 0 ? Color.RED : Color.BLUE));
        }
    }

    /** A picture clip, as the selection's import builds a picture's clip on its quick path. */
    public static VideoClipItem pictureClip(String name, int color) throws IOException {
        File file = writePicture(name, color);
        MediaInfo info = pictureInfo(file);
        return VideoClipItem.createFromMediaInfo(info);
    }

    /** A picture's info, as the importer's quick path for pictures fills it. */
    public static MediaInfo pictureInfo(File file) {
        MediaInfo info = new MediaInfo();
        info.setPath(file.getPath());
        info.setImage(true);
        info.setDuration(9999.900390625);
        info.setTrimDuration(9999.900390625);
        info.setHasVideo(true);
        info.setWidth(64);
        info.setHeight(48);
        return info;
    }

    /** A small one-colour picture in the app's storage. */
    public static File writePicture(String name, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The intent VideoSelectionCenterFragment.openEditor builds; its extra keys are hidden (""). */
    public static VideoEditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        intent.putExtra("", true);
        intent.putExtra("", false);
        intent.putExtra("", false);
        intent.putExtra("", 0);
        // Not made visible: a laid-out timeline stops at CellClipView's hidden colour.
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).create().start().postCreate(null).resume();
        idle();
        return controller.get();
    }

    /** Closes the editor the test opened, so its panels and it leave the event bus. */
    public static void close() {
        if (controller == null) {
            return;
        }
        VideoEditActivity editor = controller.get();
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException stopped) {
            // A panel that stopped at a hidden string is run again by the fragment manager and stops again.
            for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
                EventBusHelper.getInstance().unregisterIfPresent(fragment);
            }
            EventBusHelper.getInstance().unregisterIfPresent(editor);
        }
        controller = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
