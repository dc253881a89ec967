/*
 * Resets editor state between projects. It cancels pending save and reverse work, clears graphics
 * items, clips, audio, effects and selection, hands draft material to the loaders' cleanup, and
 * writes default values back into the preference stores. The preference, animation and GL resets
 * each sit in their own try block, so a failure in one group is printed and the following groups
 * still run. Within a group, the first failing call skips the rest of that group.
 */
package com.jalralin.startup;

import android.content.Context;
import android.graphics.Color;

import app.graphicsconfig.GraphicsConfigStore;

import app.presenter.GLGraphicsContext;

import app.settings.AppPreferences;
import app.settings.ServicePreferences;

import app.util.Logger;

import app.util2.PlaybackController;
import app.util2.PreferenceHelper;
import app.util2.TransitionManager;

import app.videoselection.VideoSelectionHelper;

import com.jalralin.graphicproc.graphicsitems.ItemManager;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.TimelineManager;

import com.jalralin.instashot.videoengine.VideoClip;

import com.jalralin.mvp.presenter.ReverseInfoLoader;
import com.jalralin.mvp.presenter.ReverseHelper;
import com.jalralin.mvp.presenter.SmoothVideoInfoLoader;
import com.jalralin.mvp.presenter.VideoSaveClientImpl;

import com.jalralin.track.seekbar.CellItemHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditorInitializer {

    private static void doNothing() {
    }

    /**
     * Skipped when the reset comes from the album or when no draft path is stored. Otherwise it
     * gathers the main and picture-in-picture clips and passes them, with the draft path and
     * isDestored, to the reverse and smooth-video loaders.
     */
    private static void refreshMaterials(Context context, boolean isReset, boolean isDestored) {
        if (isReset) {
            return;
        }
        // Keep current draft file
        String savePath = AppPreferences.getDraftPath(context);
        if (savePath == null) {
            return;
        }
        List<VideoClip> mediaInfoList = MediaClipManager.getInstance(context).getMediaInfoList();
        mediaInfoList.addAll(PipClipManager.getInstance(context).getClipProperties());
        // Reversed material
        ReverseInfoLoader.instance.refreshUnused(savePath, isDestored, mediaInfoList);
        // Smooth video material
        SmoothVideoInfoLoader.getInstance(context).cleanCompletedDrafts(savePath, isDestored, mediaInfoList);
    }

    /**
     * Restore editor data to its original state
     */
    public static void resetEditor(Context context, boolean isAlbumResetItem, boolean exitEditor, boolean completedDraft) {
        // isAlbumResetItem skips draft cleanup, resets the editing time and turns collage mode
        // off. completedDraft also resets the editing time. exitEditor is passed on to the draft
        // cleanup as isDestored.
        VideoSaveClientImpl.cancelResend(context);
        ReverseHelper.cancelPrecode(context);
        // The draft cleanup that follows reads the stored draft path, so it must run before
        // setDraftPath(null) further down, or it would always return early.
        ItemManager.getInstance(context).clearAll();
        // Delete the original draft material
        refreshMaterials(context, isAlbumResetItem, exitEditor);
        // Reset video clip
        TimelineManager.getInstance(context).clear();
        // Initialize the selected video
        VideoSelectionHelper.getInstance().init(context);
        // Reset video clip selection status
        VideoSelectionHelper.getInstance().clearSelected();
        // Reset the video element position
        MediaListenerManager.getInstance(context).clear();
        // Restore video and music and sound effects
        ClipManager.getInstance(context).clear();
        EffectClipManager.getInstance(context).release();
        AudioClipManager.getInstance(context).clearAll();
        // Restore transition setting
        TransitionManager.getInstance(context).setTransitionIndex(0);
        PlaybackController.getInstance(context).setMode(PlaybackController.Mode.NONE);
        // Resume playback speed
        PlaybackController.getInstance(context).setSpeed(1.0f);
        if (isAlbumResetItem || completedDraft) {
            // Reset editor time
            ServicePreferences.setEditingTimeMillis(context, System.currentTimeMillis());
        }
        // Image clips default to TimeUnit.SECONDS.toMicros(2), which is 2,000,000 µs.
        try {
            // Resume replace music
            PreferenceHelper.setUseEditMusic(null);
            // Recovery picture duration
            PreferenceHelper.setImageClipDuration(TimeUnit.SECONDS.toMicros(2L));
            // Resume mode
            AppPreferences.setVideoPositionMode(context, 7);
            // Reset Logo
            AppPreferences.setHasWatermark(context, true);
            // Reset image ratio
            AppPreferences.setImageRatio(context, 1.0f);
            // Resume draft
            AppPreferences.setDraftPath(context, null);
            // Restore memory browsing path
            AppPreferences.setVideoPreferredDirectory(context, null);
            // Restore imported video background color
            AppPreferences.setVideoBackgroundColor(context, new int[]{Color.BLACK, Color.BLACK});
            // Restore the default color of the picked state
            AppPreferences.setBackgroundColors(context, new int[]{Color.WHITE, Color.WHITE});
            // Restore video background
            AppPreferences.setVideoPatternBackground(context, "");
            // Restore the picked classification
            AppPreferences.setImagePatternBackgroundUri(context, "");
            // Resume background mode
            if (GraphicsConfigStore.getBackgroundMode(context) == 4) {
                // Only mode 4 is mapped back to 2; any other stored background mode is kept.
                GraphicsConfigStore.setBackgroundMode(context, 2);
            }
            // Resume gif class
            AppPreferences.setGifTypeIndex(context, 0);
            // Restore recently loaded GIF material subscripts
            AppPreferences.setRecentGifIndex(context, "gifs", 1);
            // Restore recently loaded sticker material subscripts
            AppPreferences.setRecentGifIndex(context, "stickers", 1);
            AppPreferences.setAddedGifLast(context, false);
            AppPreferences.setLatestStickerIndex(context, 1);
            // The wall type is reset only when this feature flag is set.
            if (AppPreferences.getBooleanFlag(context, "New_Feature_80")) {
                AppPreferences.setAppWallType(context, 2);
            }
            // Clears the suspended-save and suspended-reverse state; -1 is the reverse clip index
            // written on reset.
            AppPreferences.setSavingSuspended(context, false);
            AppPreferences.setTempSaveVideoData(context, null);

            AppPreferences.setReverseSavingSuspended(context, false);
            AppPreferences.setReverseClipInfo(context, null);
            AppPreferences.setReverseClipIndex(context, -1);

            AppPreferences.setChooseVideoQualityEvent(context, null);
            AppPreferences.setLastFps(context, 0);
            AppPreferences.setLastResolution(context, 0);

            CellItemHelper.resetPerSecondRenderSize();

            if (isAlbumResetItem) {
                AppPreferences.setCollageMode(context, false);
            }
            Logger.error("EditorInitializer", "reset editor config finished");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            // Reset text and sticker animation
            GraphicsConfigStore.clearStickerAnimation(context, null);
            GraphicsConfigStore.setTextAnimation(context, null);
            GraphicsConfigStore.setStickerAnimation(context, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            // Reset video element offset
            MediaListenerManager.getInstance(context).clear();
            // The GL graphics context is released last, after every reset above has run.
            GLGraphicsContext.getInstance(context).release();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        doNothing();
    }

}
