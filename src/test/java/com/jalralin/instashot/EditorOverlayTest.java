package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.appwall.fragment.VideoSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.VideoPiplineFragment;
import com.jalralin.instashot.videoengine.VideoProject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import app.draft.DraftOpener;
import app.editor.playback.HistoryManager;
import app.export3.ExportConfigBuilder;
import app.graphic.edit.ItemSnapshotUtils;
import app.history.ResourceIds;

import clip.ClipQueueManager;

import slideshow.videomaker.music.photoslideshow.R;

/** The editor's sticker, text and picture-in-picture panels put their items over the picture clips. */
@RunWith(RobolectricTestRunner.class)
public class EditorOverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeEditor() {
        EditorStart.close();
        // The item store is process-wide: another test's editor must not find this test's sticker.
        ItemManager.getInstance(app).clearAll();
        HistoryManager.getInstance(app).clearAll();
    }

    @Test
    public void pickedImageBecomesAStickerItem() throws Exception {
        EditorStart.addPictureClips(2);
        VideoEditActivity editor = EditorStart.open();
        StickerItem sticker = pickSticker(editor);
        ItemManager items = ItemManager.getInstance(app);
        assertTrue(items.getItems().contains(sticker));

        // The editor's draft snapshot keeps it, and the draft's JSON gives it back.
        TimelineSnapshot state = new TimelineSnapshot();
        state.cropInfo = ItemSnapshotUtils.captureSnapshot(app);
        DraftOpener draft = new DraftOpener(app, "");
        assertTrue(draft.tryPrepareDraft(state));
        List<StickerItem> kept = draft.getItem().stickerConfig.loadClipList();
        assertEquals(sticker.getImagePath(), kept.get(0).getImagePath());

        // The export builder takes it as the editor's save does, and the project as the save stores it gives it back.
        VideoProject project = new ExportConfigBuilder(app).setStickerItems(items.getSecondaryItems()).build();
        List<StickerItem> exported = VideoProject.fromJson(app, VideoProject.toJson(app, project)).imageItems;
        assertEquals(1, exported.size());
        assertEquals(sticker.getImagePath(), exported.get(0).getImagePath());
    }

    /** Picks a picture in the editor's sticker panel; it joins the store the preview (ItemView) draws, as a sticker. */
    private StickerItem pickSticker(VideoEditActivity editor) throws Exception {
        File picture = EditorStart.writePicture("sticker.png", Color.GREEN);
        editor.openStickerFragment(new Bundle());
        EditorStart.idle();
        StickerFragment panel = (StickerFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(StickerFragment.class.getName());
        panel.getView().findViewById(R.id.sticker_panel_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ItemManager items = ItemManager.getInstance(app);
        for (int i = 0; i < 1000 && items.getSecondaryItemCount() == 0; i++) {
            Thread.sleep(10);
            EditorStart.idle();
        }
        assertEquals(1, items.getSecondaryItemCount());
        return (StickerItem) items.getSecondaryItemAt(0);
    }

    @Test
    public void pickedStickerIsSelectedWithItsFrameAndUndoRedoTakeItOutAndBack() throws Exception {
        EditorStart.addPictureClips(2);
        HistoryManager.getInstance(app).clearAll();
        VideoEditActivity editor = EditorStart.open();
        // The project's first undo step, which the editor records once its clips are in (VideoEditPresenter2
        // ~1155, ~1902) and which joins the history to the item store; its start reaches neither (hidden intent keys).
        HistoryManager.getInstance(app).recordAction(ResourceIds.CLIP_OP);
        StickerItem sticker = pickSticker(editor);
        ItemManager items = ItemManager.getInstance(app);
        assertSame(sticker, items.getSelectedItem());
        assertTrue(sticker.isSelected());
        // The preview draws the selected item's frame (a round rect, StickerItem.drawOverlay).
        int[] frames = {0};
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                frames[0]++;
            }
        };
        editor.findViewById(R.id.vf).draw(canvas);
        assertEquals(1, frames[0]);

        // The pick records two steps: the add, and the selection (an adjust step); two undos take the sticker out.
        editor.findViewById(R.id.undo_button).performClick();
        editor.findViewById(R.id.undo_button).performClick();
        EditorStart.idle();
        assertEquals(0, items.getSecondaryItemCount());
        editor.findViewById(R.id.redo_button).performClick();
        EditorStart.idle();
        assertEquals(1, items.getSecondaryItemCount());
        assertEquals(sticker.getImagePath(), ((StickerItem) items.getSecondaryItemAt(0)).getImagePath());
    }

    @Test
    public void removingAStickerBelowKeepsTheSelectionOnTheSelectedOne() {
        ItemManager items = ItemManager.getInstance(app);
        StickerItem below = new StickerItem(app);
        StickerItem above = new StickerItem(app);
        items.addItem(below);
        items.addItem(above);
        items.selectItem(above);
        // The layers above the removed one move down; the selection moves with its item.
        items.removeItem(below);
        assertSame(above, items.getSelectedItem());
    }

    @Test
    public void movingAStickerOnTheStickerPageKeepsItWhenTheTimelineHadItems() throws Exception {
        EditorStart.addPictureClips(2);
        VideoEditActivity editor = EditorStart.open();
        ItemManager items = ItemManager.getInstance(app);
        StickerItem sticker = new StickerItem(app);
        items.addItem(sticker);
        editor.openStickerFragment(new Bundle());
        EditorStart.idle();
        StickerFragment panel = (StickerFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(StickerFragment.class.getName());
        // The page opened over a timeline with an item, so fade-in is not allowed and a move keeps the item.
        panel.presenter.onItemMoved(sticker);
        assertTrue(items.getItems().contains(sticker));
    }

    @Test
    public void textPanelStopsWhereItMakesItsTextItem() throws Exception {
        EditorStart.addPictureClips(2);
        VideoEditActivity editor = EditorStart.open();

        editor.openTextFragment(null);
        // The panel's presenter makes the text item on opening; TextItem:154 parses a hidden colour there.
        RuntimeException stop = assertThrows(RuntimeException.class, EditorStart::idle);
        assertTrue(thrownIn(stop, TextItem.class.getName(), "<init>"));
        assertEquals(0, ItemManager.getInstance(app).getItemCount());
    }

    @Test
    public void pipPanelAddsAPickedClipOverTheMainOnes() throws Exception {
        EditorStart.addPictureClips(2);
        VideoEditActivity editor = EditorStart.open();

        editor.openPipFragment(null);
        EditorStart.idle();
        // With no pip clip yet the panel opens the media selection for one.
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(VideoPiplineFragment.class.getName()));
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(VideoSelectionFragment.class.getName()));

        // A pick reaches the editor through the clip queue (SlideshowEditPresenter ~597); the selection's own
        // route to it stops at the media selection's hidden names.
        ClipQueueManager.getInstance().notifyListeners(EditorStart.pictureClip("pip.png", Color.YELLOW));
        EditorStart.idle();

        AudioClipManager pips = AudioClipManager.getInstance(app);
        assertEquals(1, pips.getItemCount());
        MediaClip pip = pips.getItemAt(0);
        assertTrue(pip.getMediaPath().endsWith("pip.png"));
        assertTrue(pip.getStartTime() < TimelineManager.getInstance(app).getTotalDuration());
    }

    private static boolean thrownIn(Throwable error, String className, String method) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().equals(className) && frame.getMethodName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }
}
