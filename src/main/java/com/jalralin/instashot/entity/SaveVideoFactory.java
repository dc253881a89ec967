/*
 * Builds SaveVideoData for three save jobs and restores one from a Bundle or JSON string. Every
 * job first passes its clip through ClipPreparer, which wraps it in an EditableClip, resets
 * timing, placement and visual settings to defaults, and converts it back to a plain VideoClip.
 * The clip that gets saved therefore carries none of those per-clip settings. Each job then sets
 * its mode flag, an event label and an output folder from AppUtils. Parsing returns null for an
 * empty string or any exception, so callers must handle null.
 */
package com.jalralin.instashot.entity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.ViewportCache;

import app.export.AppPrefs;

import app.util2.AppUtils;

import app.crop2.CropInfo;
import app.crop2.FilterProperty;

import app.util.Logger;
import app.util.MatrixUtils;

public class SaveVideoFactory {

    public static SaveVideoData createDownSampleTask(Context context, VideoClip localMedia) {
        VideoClip clipBean = new ClipPreparer().prepareClip(context, localMedia);
        // No index or seek position is set, so those fields stay 0.
        return new SaveVideoData().setMediaClip(clipBean).setDownSampleVideo(true).setEventLabel("video_down_sample_save").setOutputDir(AppUtils.getExternalRootDir(context));
    }

    /**
     * position goes to editingIndex, index to index, and duration to seekPos.
     */
    public static SaveVideoData createPipSmoothTask(Context context, PipItem clip, int position, int index, long duration) {
        VideoClip effectClip = new ClipPreparer().prepareClip(context, clip.getClip());
        return new SaveVideoData().setSmoothPip(true).setMediaClip(effectClip).setEditingIndex(position).setIndex(index).setSeekPos(duration).setEventLabel("pip_smooth_save").setOutputDir(AppUtils.getFallbackDir(context));
    }

    public static SaveVideoData createVideoSmoothTask(Context context, VideoClip videoClip, int position, long duration) {
        VideoClip mediaClip = new ClipPreparer().prepareClip(context, videoClip);
        return new SaveVideoData().setSmoothVideo(true).setMediaClip(mediaClip).setEditingIndex(position).setIndex(position).setSeekPos(duration).setEventLabel("video_smooth_save").setOutputDir(AppUtils.getFallbackDir(context));
    }

    public static SaveVideoData restoreFromBundle(Context context, Bundle savedInstanceState) {
        // A missing Bundle or key becomes an empty string, which parseSaveData turns into null.
        String json = savedInstanceState != null ? savedInstanceState.getString("Key.Temp.Save.Video.Data", "") : "";
        return parseSaveData(context, json);
    }

    public static SaveVideoData parseSaveData(Context context, String jsonString) {
        Logger.debug("TempSaveVideoDataFactory", jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            // Any exception, including malformed JSON, is printed and turned into null.
            return ViewportCache.getGson(context).fromJson(jsonString, SaveVideoData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class ClipPreparer {

        /**
         * The ratio is recorded and the scale set before normalize runs, so normalize sees both.
         * The defaults are applied afterwards, just before conversion.
         */
        VideoClip prepareClip(Context context, VideoClip videoClip) {
            EditableClip clip = new EditableClip(videoClip);
            clip.setOrientation(7);
            clip.setScale(clip.getDisplayRatio());
            clip.setOpacity(1.01f);
            clip.updateMatrix();
            applyDefaults(context, clip);
            return clip.toBaseClip();
        }

        /**
         * Resets start offset, mute, voice change, crop, view matrix, mask, overlap and volume,
         * whatever the source clip had.
         */
        private void applyDefaults(Context context, EditableClip clipInfo) {
            clipInfo.setStartOffset(0);
            clipInfo.setMuted(false);
            clipInfo.getVoiceChangeInfo().reset();
            clipInfo.setCropInfo(new CropInfo());
            clipInfo.setViewMatrix(MatrixUtils.identityMatrix);
            clipInfo.setMaskInfo(new FilterProperty());
            // Filter
            clipInfo.getOverlapInfo().reset();
            clipInfo.setVolume(1f);

            // The background is replaced only when dark mode is on and a blank background is not
            // preferred; otherwise it keeps the clip's own.
            if (AppPrefs.isDarkModeEnabled(context) && !AppUtils.isDefaultVersionName(context)) {
                clipInfo.getMaskInfo().setFilterId(14);
                clipInfo.getMaskInfo().setLookup("table_dark");
            }

            // apply extras
            applyExtras(clipInfo);
        }

        private void applyExtras(EditableClip clipInfo) {

        }
    }

}
