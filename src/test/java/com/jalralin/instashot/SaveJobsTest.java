/*
 * Runs the editor's save in Robolectric and checks what each outcome leaves on screen and in the
 * preferences. Shared setup puts two picture clips in the process-wide timeline, creates
 * VideoProcessService and routes bindService to its binder, then opens the editor. Each test
 * clicks play, save and the resolution dialog's OK, and polls with idleUntil while the work runs
 * on other threads. It then starts the service command itself, so the queued state can be checked
 * before the service runs. The save parameters and transcode info in the preferences link the
 * editor, service, home and result page, so tests read them to see what was queued or cleared.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.entity.SaveVideoFactory;
import com.jalralin.instashot.fragment.video.CustomVideoSizeDialog;
import com.jalralin.instashot.fragment.video.VideoSaveClientFragment2;
import com.jalralin.instashot.service.VideoProcessService;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoFileInfoFactory;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.mvp.presenter.NoOpCallback;
import com.jalralin.mvp.presenter.VideoImportPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import app.settings.AppPreferences;
import app.settings.ServicePreferences;
import app.util2.EventBusHelper;
import app.util3.StoragePaths;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Saving: the editor (opened as the media selection opens it, on picture clips; not laid out, as the
 * timeline's cells stop at the hidden colour of CellClipView) through the resolution choice, the save
 * service and the engine stand-in, to the result page and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The timeline is fetched as a shared instance, so setup clears it before adding clips; clips
     * from an earlier test would otherwise remain.
     */
    private final TimelineManager clips = TimelineManager.getInstance(context);
    /**
     * Created but never started in setup: a test calls startCommand only when it wants the queued
     * save to run, which leaves room to check the stopped state first.
     */
    private ServiceController<VideoProcessService> service;
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void openEditorOnPictures() throws Exception {
        clips.clear();
        // As on a fresh install: no draft path yet (PrefsManager keeps its store from test to test).
        AppPreferences.setDraftPath(context, null);
        // Registers 1<<20 (1,048,576) blocks as total, free and available for the root path, so
        // the storage check before saving passes. The storage test resets this and registers one
        // block.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // The save service as the system runs it: bound clients get its messenger.
        service = Robolectric.buildService(VideoProcessService.class).create();
        // Without this mapping, Robolectric would not connect a bindService call for the
        // component; with it, the binder from the created service is delivered to the binding
        // client.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, VideoProcessService.class),
                service.get().onBind(new Intent(context, VideoProcessService.class)));
        // Order matters: the first test expects index 1 of the saved project to point at
        // picture1.png.
        clips.insertClip(0, picture("picture0.png", Color.RED), false);
        clips.insertClip(1, picture("picture1.png", Color.BLUE), false);
        // The selection's extras all go under the one hidden key "": the last, the clip index, is kept.
        Intent intent = new Intent(context, VideoEditActivity.class).putExtra("", 0);
        // The lifecycle stops at resume, without visible(), so the editor's views are never
        // attached to a window.
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).create().start().resume();
        editor = controller.get();
        // Runs the work posted during the editor's startup before any test clicks its buttons.
        idle();
    }

    @After
    public void closeEditor() {
        // The editor is never paused or destroyed here, so it is taken off the shared event bus
        // directly; otherwise it would stay registered into the next test.
        EventBusHelper.getInstance().unregisterIfPresent(editor);
    }

    /** A picture written to app storage, as the importer describes a picture (its signature check stops before). */
    private VideoClipItem picture(String name, int color) throws Exception {
        File file = EditorStart.writePicture(name, color);
        MediaInfo info = EditorStart.pictureInfo(file);
        // The clip comes from the import presenter's own buildClip, with a no-op callback, rather
        // than being built by hand.
        return new VideoImportPresenter(context, new NoOpCallback(), 1).buildClip(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the export and the save run on their own threads. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idle plus a 50 ms sleep, about 15 seconds. The sleep lets the
        // other threads progress while idle runs what they post. A timeout returns without
        // failing, so callers assert the condition afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // One more idle runs anything posted during the last sleep.
        idle();
    }

    /** Play (the player stand-in reports its state, which ends the preparing), save, the resolution choice's OK. */
    private void chooseResolution() {
        editor.findViewById(R.id.play_button).performClick();
        editor.findViewById(R.id.save_button).performClick();
        // Idling commits the resolution dialog opened by the save click, so the tag lookup finds
        // it.
        idle();
        DialogFragment choice = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(CustomVideoSizeDialog.class.getName());
        View dialog = choice.getDialog().getWindow().getDecorView();
        // The dialog opens with 720. After OK, the first test expects a 960 by 720 output, the
        // same 4:3 ratio as the 64 by 48 pictures.
        assertEquals("720", ((TextView) dialog.findViewById(R.id.edit_text)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private Intent saveFromEditor() throws InterruptedException {
        chooseResolution();
        // Polls with peek, which leaves the intent queued, until the result page is started, then
        // takes that intent with get.
        idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void saveRunsTheEditorsProjectThroughTheServiceAndTheEngineFailureReachesTheResultPage() throws Exception {
        Intent result = saveFromEditor();

        assertEquals(VideoResultActivity.class.getName(), result.getComponent().getClassName());
        // The editor finishes once it has started the result page.
        assertTrue(editor.isFinishing());
        // The save also starts the service, which the test runs later through startCommand.
        assertEquals(VideoProcessService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The stored project holds both clips in timeline order.
        VideoProject project = ServicePreferences.getSaveParamInfo(context);
        assertEquals(2, project.videoClips.size());
        assertEquals(new File(context.getFilesDir(), "picture1.png").getPath(), project.videoClips.get(1).getMediaPath());
        assertEquals(960, project.outputWidth);
        assertEquals(720, project.outputHeight);
        // The result page receives the same output path under the Key.Save.File.Path extra.
        assertEquals(project.outputPath, result.getStringExtra("Key.Save.File.Path"));
        // saved where the home lists saved videos
        assertEquals(StoragePaths.getMoviesDirectory(context), new File(project.outputPath).getParent());

        // The page is built before the service runs, so it is already open when the outcome
        // arrives.
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class, result).setup().get();
        // Flags 0 and start id 1 run the queued project. In this setup the save fails, so the wait
        // is for failUi to show.
        service.startCommand(0, 1);
        View failure = page.findViewById(R.id.failUi);
        idleUntil(() -> failure.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, failure.getVisibility());
        // On failure, the loading, completion and preview views are all gone.
        assertEquals(View.GONE, page.findViewById(R.id.loadingUi).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.results_page_save_complete).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.results_page_preview_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void resolutionChoiceSpansTheScreenWidthOnADenseScreen() {
        editor.findViewById(R.id.play_button).performClick();
        editor.findViewById(R.id.save_button).performClick();
        idle();
        DialogFragment choice = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(CustomVideoSizeDialog.class.getName());
        // The dialog's content is taken as the first child of the panel's parent.
        View panel = choice.getDialog().getWindow().getDecorView().findViewById(R.id.panel);
        View content = ((ViewGroup) panel.getParent()).getChildAt(0);
        // On an xhdpi screen, that content's layout width is an exact pixel count equal to the
        // display width.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, content.getLayoutParams().width);
    }

    @Test
    public void afterTheEngineFailureTheShareRowStartsNothing() throws Exception {
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class, saveFromEditor()).setup().get();
        service.startCommand(0, 1);
        View failure = page.findViewById(R.id.failUi);
        idleUntil(() -> failure.getVisibility() == View.VISIBLE);

        // With the failure shown, none of the three share buttons starts an activity or adds a
        // fragment.
        page.findViewById(R.id.share_with_whatsapp).performClick();
        page.findViewById(R.id.share_youtube).performClick();
        page.findViewById(R.id.share_with_other).performClick();
        idle();

        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void resultPageLeftDuringTheSaveShowsTheOutcomeThroughTheNotificationWithHomeAndBack() throws Exception {
        ActivityController<VideoResultActivity> left =
                Robolectric.buildActivity(VideoResultActivity.class, saveFromEditor()).setup();
        // home stays disabled while the save runs; back leaves the page
        left.get().findViewById(R.id.results_page_btn_home).performClick();
        // The home button starts nothing while the save is still marked as running.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        left.get().findViewById(R.id.results_page_btn_back).performClick();
        assertTrue(left.get().isFinishing());
        // The page is destroyed before the service runs, so the outcome can only reach the user
        // through the notification.
        left.pause().stop().destroy();

        service.startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the notification with id 10002 is posted, then reads its failure text.
        idleUntil(() -> shadowOf(manager).getNotification(10002) != null);
        Notification end = shadowOf(manager).getNotification(10002);
        assertEquals(context.getString(R.string.save_video_failed_hint), shadowOf(end).getContentText().toString());

        // The activity saved in the notification's content intent reopens the result page in its
        // failure state. Its home button then starts MainActivity, unlike before.
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class,
                shadowOf(end.contentIntent).getSavedIntent()).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.failUi).getVisibility());
        page.findViewById(R.id.results_page_btn_home).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeReopensTheResultPageOfASaveThatStoppedAndThePageResumesItToItsOutcome() throws Exception {
        // the save starts, and the app stops before the service has run it
        String output = saveFromEditor().getStringExtra("Key.Save.File.Path");

        // A fresh home, built after the save was queued but before the service ran, starts the
        // result page for the stopped save.
        Intent reopened = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(VideoResultActivity.class.getName(), reopened.getComponent().getClassName());
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class, reopened).setup().get();
        // The reopened page carries the same output path the editor handed over.
        assertEquals(output, page.filePath);
        service.startCommand(0, 1);
        View failure = page.findViewById(R.id.failUi);
        idleUntil(() -> failure.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, failure.getVisibility());
        // the outcome is shown: the home opens the page no more
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void aStoppedSaveWhosePicturesAreGoneShowsTheFailureWithoutResuming() throws Exception {
        saveFromEditor();
        // The source pictures are removed after the save is queued but before anything resumes it.
        new File(context.getFilesDir(), "picture0.png").delete();
        new File(context.getFilesDir(), "picture1.png").delete();

        Intent reopened = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        VideoResultActivity page = Robolectric.buildActivity(VideoResultActivity.class, reopened).setup().get();

        // The reopened page shows the failure at once, with no loading view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.failUi).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loadingUi).getVisibility());
        // Both stored entries are cleared, so nothing remains for the home to reopen.
        assertNull(ServicePreferences.getSaveParamInfo(context));
        assertNull(AppPreferences.getVideoTransCodeInfo(context));
    }

    @Test
    public void clipConvertDialogRunsTheConversionOfALargeVideo() throws Exception {
        // The editor opens the dialog from its import of the intent's clip, whose key is hidden
        // (VideoEditPresenter2.getSelectedUri): the dialog is opened here with what openSaveClient hands it.
        File movie = new File(context.getFilesDir(), "movie.mp4");
        // An empty file only gives the path an existence. The shadow extractor supplies a 3840 by
        // 2160 AVC track lasting 5,000,000 microseconds (5 s), with 16 sample bytes.
        new FileOutputStream(movie).close();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 3840, 2160);
        format.setLong(MediaFormat.KEY_DURATION, 5_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(movie.getPath()), format, new byte[16]);
        // The clip info is read from the file through VideoFileInfoFactory and turned into a base
        // clip for the down-sample task.
        VideoClip clip = EditableClip.fromMediaClip(VideoFileInfoFactory.createVideoFileInfo(context, movie.getPath())).toBaseClip();
        Bundle args = new Bundle();
        // The task travels as JSON under Key.Temp.Save.Video.Data.
        args.putString("Key.Temp.Save.Video.Data", SaveVideoFactory.createDownSampleTask(context, clip).toJson(context));
        editor.openSaveClientFragment(args);
        idle();

        VideoSaveClientFragment2 dialog = (VideoSaveClientFragment2) editor.getSupportFragmentManager()
                .findFragmentByTag(VideoSaveClientFragment2.class.getName());
        View view = dialog.requireView();
        // The dialog shows the source path in its message view.
        assertEquals(movie.getPath(), ((TextView) view.findViewById(R.id.reverse_message)).getText().toString());
        VideoProject conversion = ServicePreferences.getSaveParamInfo(context);
        assertEquals(movie.getPath(), conversion.videoClips.get(0).getMediaPath());
        // The stored conversion is smaller than the 3840 by 2160 source in both dimensions.
        assertTrue(conversion.outputWidth < 3840 && conversion.outputHeight < 2160);

        service.startCommand(0, 1);
        View retry = view.findViewById(R.id.reverse_retry);
        // With the save failing in this setup, the dialog shows its retry button.
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void saveWithoutRoomForTheVideoStopsAtTheStorageMessage() throws Exception {
        // Reset drops setup's 1<<20 registration. Registering one block each then leaves too
        // little room for the video.
        ShadowStatFs.reset();
        ShadowStatFs.registerStats("/", 1, 1, 1);

        chooseResolution();
        idle();

        // The save stops before the result page and before any project is stored. The latest
        // dialog shows the storage_insufficient text.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertNull(ServicePreferences.getSaveParamInfo(context));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.storage_insufficient), message.getText().toString());
    }

    @Test
    public void theResolutionChoiceShowsTheEstimatedFileSizeOfItsSize() throws Exception {
        editor.findViewById(R.id.play_button).performClick();
        editor.findViewById(R.id.save_button).performClick();
        idle();
        DialogFragment choice = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(CustomVideoSizeDialog.class.getName());
        TextView estimate = choice.getDialog().getWindow().getDecorView().findViewById(R.id.text_video_file_size);

        assertEquals(View.VISIBLE, estimate.getVisibility());
        // The size estimate is visible for the chosen size, and its text ends with an M suffix.
        assertTrue(estimate.getText().toString().endsWith("M"));
    }
}
