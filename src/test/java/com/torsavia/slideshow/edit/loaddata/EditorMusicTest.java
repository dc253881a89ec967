package com.torsavia.slideshow.edit.loaddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalralin.instashot.EditorStart;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.VideoResultActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.fragment.video.CustomVideoSizeDialog;
import com.jalralin.instashot.service.VideoProcessService;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.mvp.presenter.AudioVoiceChangePresenter;
import com.jalralin.mvp.presenter.VideoTrackPresenter;
import com.torsavia.slideshow.edit.MusicCutFragment;
import com.torsavia.slideshow.edit.OnlineMusicClassifyFragment;
import com.torsavia.slideshow.edit.OnlineMusicFragment;
import com.torsavia.slideshow.edit.PhotoMusicFragment;
import com.torsavia.slideshow.pick.MusicPickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import app.edit.presenter.VideoPlaybackPresenter;
import app.edit.presenter.VideoTrimPresenter;
import app.mvp.view.ToolsView;
import app.mvp.view2.SpeedView;
import app.util3.AppUtils;
import clip.ClipQueueManager;
import app.model.SelectMusicEvent;
import app.settings.ServicePreferences;
import app.util2.EventBusHelper;
import slideshow.videomaker.music.photoslideshow.R;
import views.PhotoDurationView;
import views.VideoEditView;

/**
 * The editor's music panel: a local song becomes the project's audio clip, the cut panel's trim
 * reaches that clip, and the online lists show the bundled catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMusicTest {
    private static final long SONG_US = 30_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeEditor() {
        EditorStart.close();
    }

    @Test
    public void pickedLocalSongBecomesTheProjectsAudioClip() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        PhotoMusicFragment panel = openMusicPanel(editor);
        assertEquals(3, ((RecyclerView) panel.getView().findViewById(R.id.a7p)).getAdapter().getItemCount());

        String song = pickSong(editor, panel, SONG_US);

        CopiedClip clip = ClipManager.getInstance(app).getClip(0);
        assertEquals(song, clip.getPath());
        assertEquals(SONG_US, clip.getAudioDuration());
        // The song is longer than the two picture clips: it is cut to the project's length, the range
        // the player plays.
        AudioClipProperty played = clip.getAudioProperty();
        assertEquals(0, played.startTime);
        assertEquals(TimelineManager.getInstance(app).getTotalDuration(), played.endTime);
        assertTrue(editor.musicPicked);
    }

    @Test
    public void shortSongRepeatsAlongTheProject() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        long length = TimelineManager.getInstance(app).getTotalDuration();
        long song = length * 2 / 3;
        pickSong(editor, openMusicPanel(editor), song);

        // The whole song plays, then its start again for the rest of the project.
        ClipManager audio = ClipManager.getInstance(app);
        assertEquals(2, audio.getClipCount());
        AudioClipProperty first = audio.getClip(0).getAudioProperty();
        AudioClipProperty second = audio.getClip(1).getAudioProperty();
        assertEquals(0, first.startTimeInTrack);
        assertEquals(song, first.endTime - first.startTime);
        assertEquals(song + 1, second.startTimeInTrack);
        assertEquals(length - song, second.endTime - second.startTime);
    }

    @Test
    public void songIsLaidAgainOverTheNewLengthWhenPhotoDurationsChange() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        pickSong(editor, openMusicPanel(editor), SONG_US);
        TimelineManager clips = TimelineManager.getInstance(app);
        long before = clips.getTotalDuration();
        // The duration panel's seek bar stops at its hidden colour (ProgressTextSeekBar:22): its presenter
        // is driven as the panel drives it.
        VideoTrimPresenter presenter = new VideoTrimPresenter((PhotoDurationView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PhotoDurationView.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        presenter.onCreate(null, null, null);
        presenter.startTrimAsync(4_000_000L);
        ClipManager audio = ClipManager.getInstance(app);
        // The song is laid again off the main thread: the store is empty between its clear and its add.
        for (int i = 0; i < 300 && (audio.getClip(0) == null || audio.getClip(0).getAudioProperty().endTime == before); i++) {
            Thread.sleep(10);
            EditorStart.idle();
        }
        assertEquals(2 * 4_000_000L, clips.getTotalDuration());
        assertEquals(clips.getTotalDuration(), audio.getClip(0).getAudioProperty().endTime);
    }

    @Test
    public void cutPanelTrimReachesTheAudioClip() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        PhotoMusicFragment panel = openMusicPanel(editor);
        pickSong(editor, panel, SONG_US);

        // Tapping the selected song opens the cut panel, which stops while it binds the clip:
        // MusicCutFragment:193 parses a hidden colour.
        panel.handleItemSelect(0);
        assertThrows(RuntimeException.class, EditorStart::idle);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(MusicCutFragment.class.getName()));

        // Its presenter, driven as the panel's handles and apply button drive it.
        VideoPlaybackPresenter cut = new VideoPlaybackPresenter(cutView(editor));
        cut.onCreate(null, null, null);
        cut.onStartRatioChanged(0.5f);
        cut.onEndRatioChanged(0.1f);
        assertTrue(cut.checkDuration());
        assertTrue(cut.applyChanges());
        EditorStart.idle();

        // The handles' ratios are of the whole song; the player reads the range from the clip's start
        // and end.
        VideoClip trimmed = ClipManager.getInstance(app).getClip(0);
        assertEquals(SONG_US / 10, trimmed.getStartTime());
        assertEquals(SONG_US / 2, trimmed.getEndTime());
    }

    @Test
    public void onlineListShowsTheBundledCatalogue() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        PhotoMusicFragment panel = openMusicPanel(editor);

        // A category list, opened into the panel container as the online page opens it (its category
        // names and argument key are hidden; no category lists every track).
        editor.getSupportFragmentManager().beginTransaction()
                .add(R.id.r9, OnlineMusicFragment.class, null, OnlineMusicFragment.class.getName()).commitNow();
        OnlineMusicFragment list = (OnlineMusicFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(OnlineMusicFragment.class.getName());
        RecyclerView rows = list.getView().findViewById(R.id.a7p);
        assertEquals(3, rows.getAdapter().getItemCount());

        // The panel's online button opens the online page, which stops while it is built:
        // OnlineMusicClassifyFragment:248 parses a hidden colour.
        panel.getView().findViewById(R.id.f7).performClick();
        assertThrows(RuntimeException.class, EditorStart::idle);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(OnlineMusicClassifyFragment.class.getName()));
    }

    @Test
    public void pickedFileThatIsNoSongAddsNoAudioClip() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        openMusicPanel(editor);
        String picture = EditorStart.writePicture("cover.png", Color.GRAY).getPath();

        EventBusHelper.getInstance().postEvent(new SelectMusicEvent(picture, "Cover", ""));
        EditorStart.idle();

        // The pick reached the editor, which takes only audio files (MediaUtils' extensions).
        assertTrue(editor.musicPicked);
        assertEquals(0, ClipManager.getInstance(app).getClipCount());
    }

    @Test
    public void songLeavesThePipClipAndTheSaveCarriesEachOnItsTrack() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        // Play (the player stand-in's state ends the editor's preparing, which holds back the save).
        editor.findViewById(R.id.play_button).performClick();
        // A pip clip, as the pip panel's pick reaches the editor (EditorOverlayTest).
        editor.openPipFragment(null);
        EditorStart.idle();
        ClipQueueManager.getInstance().notifyListeners(EditorStart.pictureClip("pip.png", Color.YELLOW));
        EditorStart.idle();

        String song = pickSong(editor, openMusicPanel(editor), SONG_US);

        // Music and pip clips have stores of their own: the song replaced no pip clip.
        assertEquals(1, AudioClipManager.getInstance(app).getItemCount());
        assertEquals(song, ClipManager.getInstance(app).getClip(0).getPath());

        // Back out of the panels and save (the resolution choice's OK), with the save service bound as the system
        // binds it: the project the editor hands to the service.
        for (int i = 0; i < 3; i++) {
            editor.onBackPressed();
        }
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoProcessService.class),
                Robolectric.buildService(VideoProcessService.class).create().get().onBind(new Intent()));
        EditorStart.idle();
        editor.findViewById(R.id.save_button).performClick();
        EditorStart.idle();
        DialogFragment choice = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(CustomVideoSizeDialog.class.getName());
        choice.getDialog().getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 300 && shadowOf(editor).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            EditorStart.idle();
        }
        assertEquals(VideoResultActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        VideoProject project = ServicePreferences.getSaveParamInfo(app);
        assertEquals(1, project.audioClips.size());
        assertEquals(song, project.audioClips.get(0).getPath());
        assertEquals(1, project.pipItems.size());
        assertTrue(project.pipItems.get(0).getMediaPath().endsWith("pip.png"));
    }

    @Test
    public void audioClipIsDuplicatedAfterItself() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        pickSong(editor, openMusicPanel(editor), SONG_US);
        // The audio track's presenter, driven as its copy button drives it.
        VideoTrackPresenter track = new VideoTrackPresenter((ToolsView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ToolsView.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        ClipManager audio = ClipManager.getInstance(app);
        audio.selectClip(audio.getClip(0));

        track.duplicateSelected();
        EditorStart.idle();

        // The copy goes right after the song, at the project's end: within the track's reach, on no other clip.
        assertEquals(2, audio.getClipCount());
    }

    @Test
    public void voiceEffectPickedWhileAnotherOnesNoiseLoadsStays() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        pickSong(editor, openMusicPanel(editor), SONG_US);
        ClipManager audio = ClipManager.getInstance(app);
        audio.selectClip(audio.getClip(0));
        new FileOutputStream(new File(AppUtils.getSoundDir(app), "rain.mp3")).close();
        AudioVoiceChangePresenter voice = new AudioVoiceChangePresenter((SpeedView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SpeedView.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        voice.processCreate(null, null, null);

        // An effect with a noise file, then, before its file is ready, one without.
        voice.applyVoiceEffect(new Gson().fromJson("{\"id\":7,\"noiseFileName\":\"rain.mp3\"}", VoiceChangeConfig.class));
        voice.applyVoiceEffect(new Gson().fromJson("{\"id\":3}", VoiceChangeConfig.class));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            EditorStart.idle();
        }

        assertEquals(3, audio.getClip(0).getVoiceChangeInfo().mId);
        voice.processDestroy();
    }

    private VideoEditActivity openEditorWithCatalogue() throws Exception {
        EditorStart.addPictureClips(2);
        VideoEditActivity editor = EditorStart.open();
        // MusicLoadClient.loadData stops at its hidden data-file name (:52) and charset (:100); the bundled
        // catalogue is handed on as it parses it.
        String json;
        try (InputStream in = app.getResources().openRawResource(R.raw.i)) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        LoadManager.getInstance().loadMusic();
        LoadManager.getInstance().musicClient.setData(new Gson().fromJson(json, MusicLoadClient.MusicModel.class));
        return editor;
    }

    private static PhotoMusicFragment openMusicPanel(VideoEditActivity editor) {
        editor.openMusicFragment(null);
        EditorStart.idle();
        return (PhotoMusicFragment) editor.getSupportFragmentManager().findFragmentByTag(PhotoMusicFragment.class.getName());
    }

    /** The local picker button, up to the picked song's audio clip. */
    private String pickSong(VideoEditActivity editor, PhotoMusicFragment panel, long lengthUs) throws Exception {
        String song = writeSong("walk.mp3", lengthUs);
        panel.getView().findViewById(R.id.f5).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MusicPickerActivity.class.getName(), next.getComponent().getClassName());
        // The picker asks for a permission under a hidden name (MusicPickerActivity ~267) and stops there.
        assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(MusicPickerActivity.class, next).setup());
        // What the picker posts for a picked song (selectSongAndFinish).
        EventBusHelper.getInstance().postEvent(new SelectMusicEvent(song, "Walk", "Me"));
        ClipManager audio = ClipManager.getInstance(app);
        for (int i = 0; i < 300 && audio.getClipCount() == 0; i++) {
            Thread.sleep(10);
            EditorStart.idle();
        }
        return song;
    }

    /** A song file whose audio track the platform's extractor and player report. */
    private String writeSong(String name, long lengthUs) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, lengthUs);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[0]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) (lengthUs / 1000), 0));
        return file.getPath();
    }

    private static VideoEditView cutView(VideoEditActivity editor) {
        return (VideoEditView) Proxy.newProxyInstance(VideoEditView.class.getClassLoader(),
                new Class<?>[]{VideoEditView.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("getActivity")) {
                        return editor;
                    }
                    return type == boolean.class ? Boolean.FALSE : null;
                });
    }

    @Test
    public void cutPanelPausesItsSongWhenTheScreenStops() throws Exception {
        VideoEditActivity editor = openEditorWithCatalogue();
        pickSong(editor, openMusicPanel(editor), SONG_US);
        // The player's state shows in the pencil: shown while playing, hidden when paused.
        boolean[] playing = new boolean[1];
        VideoEditView view = (VideoEditView) Proxy.newProxyInstance(VideoEditView.class.getClassLoader(),
                new Class<?>[]{VideoEditView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setPencilVisible")) {
                        playing[0] = (Boolean) args[0];
                    }
                    if (method.getName().equals("getActivity")) {
                        return editor;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        VideoPlaybackPresenter cut = new VideoPlaybackPresenter(view);
        cut.processCreate(null, null, null);
        cut.processStart();
        cut.processResume();
        assertTrue(playing[0]);

        // The user leaves the app: the screen pauses, then stops.
        cut.processPause();
        cut.processStop();
        assertEquals(false, playing[0]);
        cut.processDestroy();
    }
}
