/*
 * Opens the video edit activity on three picture clips placed in the shared timeline singleton,
 * after clearing the history and recording one clip operation. The tests then drive its controls:
 * the total-duration label, selecting a clip on the timeline bar, play, the ratio label, replace
 * with undo and redo, and the undo and redo enabled states. They also cover transition clamping
 * after a clip swap and menu events reaching the presenter over the event bus. Singletons outlive
 * each test, so setup clears them and teardown takes the editor off the bus. Idling the main
 * looper after each action lets posted work run before the assertions.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.mvp.presenter.NoOpCallback;
import com.jalralin.mvp.presenter.VideoImportPresenter;
import com.jalralin.track.seekbar.TimelineSeekBar;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.editor.playback.HistoryManager;
import app.history.ResourceIds;
import app.model.HistoryChangedEvent;
import app.util.TimeUtils;
import app.util2.EventBusHelper;
import clip.ClipQueueManager;
import event.MenuClickEvent;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The editor opened as the media selection opens it, on three picture clips. The editor is not laid
 * out: the timeline's cells stop at the hidden colour of CellClipView (README).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The timeline singleton the editor reads; tests change it directly and check it after UI
     * actions.
     */
    private final TimelineManager clips = TimelineManager.getInstance(context);
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void openEditorOnPictures() throws Exception {
        // Clips and history live in singletons that outlive each test, so both are cleared before
        // new clips go in.
        clips.clear();
        HistoryManager.getInstance(context).clearAll();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Each clip is inserted at its own index, so the timeline order is red, green, blue.
            clips.insertClip(i, picture("picture" + i + ".png", colors[i]), false);
        }
        // A clip operation is recorded after the inserts as the history's starting state.
        // undoIsHeldBackUntilThereIsAnEdit shows canUndo is still false after it.
        HistoryManager.getInstance(context).recordAction(ResourceIds.CLIP_OP);
        // The selection's extras all go under the one hidden key "": the last, the clip index, is kept.
        Intent intent = new Intent(context, VideoEditActivity.class).putExtra("", 0);
        // create, start and resume are run without visible(), so the activity goes through its
        // lifecycle without being attached and laid out.
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).create().start().resume();
        editor = controller.get();
        // Runs the work the editor posted while starting up.
        idle();
    }

    @After
    public void closeEditor() {
        controller.pause().stop();
        // Unregistering keeps later tests' bus posts from reaching this stopped editor.
        EventBusHelper.getInstance().unregisterIfPresent(editor);
    }

    /** A picture written to app storage, as the importer describes a picture (its signature check stops before). */
    private VideoClipItem picture(String name, int color) throws Exception {
        File file = EditorStart.writePicture(name, color);
        MediaInfo info = EditorStart.pictureInfo(file);
        // buildClip turns the media info into a timeline clip as the import presenter does, with a
        // callback the test ignores.
        return new VideoImportPresenter(context, new NoOpCallback(), 1).buildClip(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clipsAreOnTheTimelineAndASelectedClipBecomesTheEditorsClip() {
        TextView total = editor.findViewById(R.id.total_clips_duration);
        // The label shows the sum of the three clip durations, formatted as TimeUtils formats it.
        assertEquals(TimeUtils.formatDuration(clips.getTotalDuration()), total.getText().toString());
        assertEquals(3, clips.getClipCount());

        TimelineSeekBar timeline = editor.findViewById(R.id.aeu);
        // Selecting index 1 on the timeline bar must make the second clip both highlighted and
        // current in the editor.
        timeline.setSelectIndex(1);

        assertEquals(1, editor.getHighlightedClipIndex());
        assertEquals(1, editor.getCurrentIndex());
    }

    @Test
    public void playStartsThePlayerStandInWhichReportsItsError() {
        assertTrue(editor.isPreparing());

        // Before play the editor counts as preparing. After the click and an idle, the wrapper's
        // state reads 5 and preparing has ended.
        editor.findViewById(R.id.play_button).performClick();
        idle();

        assertEquals(5, MediaPlayerWrapper.getInstance().getState());
        assertFalse(editor.isPreparing());
    }

    @Test
    public void ratioLabelSwitchesTheProjectRatio() {
        TextView ratio = editor.findViewById(R.id.ratio_text);
        // Two clicks step the ratio twice from its start value, landing on 0.8 with the label text
        // of R.string.dm.
        ratio.performClick();
        ratio.performClick();
        idle();

        assertEquals(0.8f, clips.getGlobalRatio(), 0.0001f);
        assertEquals(editor.getString(R.string.dm), ratio.getText().toString());
    }

    @Test
    public void replaceOpensTheSelectionThePickedClipLandsAndUndoStepsBack() throws Exception {
        String oldPath = clips.getClip(0).getMediaInfo().getPath();
        // Replace opens the selection fragment. The picked clip then arrives through the clip
        // queue's listeners, as a pick from that fragment would.
        editor.findViewById(R.id.replace_button).performClick();
        idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(VideoSelectionCenterFragment.class.getName()));

        VideoClipItem picked = picture("picked.png", Color.YELLOW);
        ClipQueueManager.getInstance().notifyListeners(picked.toBaseItem());
        idle();

        // The picked clip takes the replaced slot at index 0, and the clip count stays 3.
        assertEquals(picked.getMediaInfo().getPath(), clips.getClip(0).getMediaInfo().getPath());
        assertEquals(3, clips.getClipCount());

        // Undo is offered for the replace and restores the clips; redo puts the picked clip back.
        assertTrue(editor.findViewById(R.id.undo_button).isEnabled());
        // Undo must bring back the original path at index 0 and enable redo. Redo then puts the
        // picked clip back.
        editor.findViewById(R.id.undo_button).performClick();
        idle();
        assertEquals(oldPath, clips.getClip(0).getMediaInfo().getPath());
        assertTrue(editor.findViewById(R.id.redo_button).isEnabled());
        editor.findViewById(R.id.redo_button).performClick();
        idle();
        assertEquals(picked.getMediaInfo().getPath(), clips.getClip(0).getMediaInfo().getPath());
        assertEquals(3, clips.getClipCount());
    }

    @Test
    public void aControlThatPausesThePlayerKeepsTheLastEdit() throws Exception {
        // The same replace as above, so the last edit is the picked clip at index 0.
        editor.findViewById(R.id.replace_button).performClick();
        idle();
        VideoClipItem picked = picture("picked.png", Color.YELLOW);
        ClipQueueManager.getInstance().notifyListeners(picked.toBaseItem());
        idle();

        // The ratio label pauses the player before it sets the ratio; pausing undoes nothing.
        editor.findViewById(R.id.ratio_text).performClick();
        editor.findViewById(R.id.ratio_text).performClick();
        idle();

        // If pausing rolled the history back, index 0 would hold the old path again.
        assertEquals(picked.getMediaInfo().getPath(), clips.getClip(0).getMediaInfo().getPath());
    }

    @Test
    public void undoIsHeldBackUntilThereIsAnEdit() {
        // The single recorded clip operation is the starting state, so there is nothing to undo
        // yet.
        assertFalse(HistoryManager.getInstance(context).canUndo());
        // The buttons take the history's state when the screen starts, and on the event it posts after each change.
        assertFalse(editor.findViewById(R.id.undo_button).isEnabled());
        assertFalse(editor.findViewById(R.id.redo_button).isEnabled());
        // The change event makes the buttons refresh from the history, which still has nothing to
        // undo or redo.
        EventBusHelper.getInstance().post(new HistoryChangedEvent());
        assertFalse(editor.findViewById(R.id.undo_button).isEnabled());
        assertFalse(editor.findViewById(R.id.redo_button).isEnabled());
    }

    @Test
    public void aClipMovedTwoPlacesOnClampsItsLeftNeighboursTransitionToTheNewRightNeighbour() throws Exception {
        // A fourth clip makes swapping indexes 1 and 3 a move of two places. Trimming clip 2 to
        // 0..1000000 shrinks its maximum overlap.
        clips.insertClip(3, picture("picture3.png", Color.YELLOW), false);
        clips.setClipTimeRange(clips.getClip(2), 0, 1000000L, false);
        TrimInfo transition = new TrimInfo();
        transition.setRepeatAndReversed(1000, false);
        // The transition after clip 0 is set to clip 0's own maximum overlap, which is longer than
        // clip 2 allows, as the next assertion confirms.
        transition.setTimeUs(clips.getClip(0).getMaxOverlapDuration());
        clips.getClip(0).setOverlapInfo(transition);
        assertTrue(clips.getClip(0).getOverlapInfo().getEffectiveTimeUs() > clips.getClip(2).getMaxOverlapDuration());

        // After the swap, clip 0 has a new right neighbour, and its transition must fit the
        // duration allowed between indexes 0 and 1.
        clips.swapClips(1, 3);

        assertTrue(clips.getClip(0).getOverlapInfo().getEffectiveTimeUs() <= clips.getTransitionDuration(0, 1));
    }

    @Test
    public void menuEventsReachTheEditorsPresenter() {
        // Menu code 6 with a null argument. The presenter fills this same event's args when it
        // receives the event.
        MenuClickEvent event = new MenuClickEvent(6, null);

        // The args are checked right after the post with no idle, so delivery to the presenter
        // must happen during the post itself.
        EventBusHelper.getInstance().post(event);

        // The presenter hands the position and clip index on with the event's arguments.
        assertFalse(event.getArgs().isEmpty());
    }
}
