/*
 * Builds ClipEditConfig objects for three editing entry points and restores them from JSON or a
 * Bundle. Every builder first passes the clip through ClipPreparer, which wraps it in a MediaClip,
 * resets its edits and converts it back. Each then chains setters that differ in smoothing flag,
 * indices, seek position and output directory.
 */
package com.jalralin.instashot.entity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.prefs3.SettingsStore;

import app.util.Logger;

import app.util.MatrixUtils;

import app.util2.AppUtils;

import com.jalralin.instashot.common.CacheClip;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.GsonFactory;

import strings.StringDecoder;

import photo.edit.AdjustParams;
import photo.edit.EditParams;

public class EditConfigFactory {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Unlike the other builders, this one turns on down-sampling, uses the download directory, and
     * leaves the indices and seek position at 0.
     */
    public static ClipEditConfig createFromClip(Context context, VideoClip clip) {
        clip = new ClipPreparer().prepareClip(context, clip);
        return new ClipEditConfig()
                .setMediaClip(clip)
                .setDownSampleVideo(true)
                .setEventLabel(StringDecoder.decode("", ""))
                .setOutputDir(AppUtils.getDownloadDir(context));
    }

    /**
     * The clip comes from the cache entry, and editingIndex and index are stored separately, while
     * createForCut uses one index for both.
     */
    public static ClipEditConfig createForEditing(Context context, CacheClip cacheClip, int editingIndex, int index, long seekPos) {
        VideoClip clip = new ClipPreparer().prepareClip(context, cacheClip.getClipInfo());
        return new ClipEditConfig()
                .setSmoothPip(true)
                .setMediaClip(clip)
                .setEditingIndex(editingIndex)
                .setIndex(index)
                .setSeekPos(seekPos)
                .setEventLabel(StringDecoder.decode("", ""))
                .setOutputDir(AppUtils.getExportDir(context));
    }

    public static ClipEditConfig createForCut(Context context, VideoClip clip, int index, long seekPos) {
        clip = new ClipPreparer().prepareClip(context, clip);
        return new ClipEditConfig()
                .setSmoothVideo(true)
                .setMediaClip(clip)
                .setEditingIndex(index)
                .setIndex(index)
                .setSeekPos(seekPos)
                .setEventLabel(StringDecoder.decode("", ""))
                .setOutputDir(AppUtils.getExportDir(context));
    }

    /**
     * A null bundle is treated as an empty string, so the result is null, just as for a missing
     * key.
     */
    public static ClipEditConfig fromBundle(Context context, Bundle bundle) {
        String json = bundle != null ? bundle.getString(StringDecoder.decode("", ""), "") : "";
        return fromJson(context, json);
    }

    /**
     * Returns null for null or empty input and for any parse exception, which is printed rather
     * than rethrown, so callers must check for null.
     */
    public static ClipEditConfig fromJson(Context context, String json) {
        Logger.debug(TAG, json);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonFactory.createGson(context).fromJson(json, ClipEditConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps a clip in a MediaClip, edits that, and returns whatever toClipInfo gives back, and
     * callers replace their reference with this result.
     */
    private static class ClipPreparer {

        private void prepareExtra(MediaClip clip) {
        }

        /**
         * Clears position, reversal, transforms, adjust and edit params, properties and speed. The
         * extra info is set only when the boolean setting is on and the version name is not the
         * default.
         */
        private void applyDefaults(Context context, MediaClip clip) {
            clip.setPosition(0);
            clip.setReversed(false);
            clip.getTransformMatrix().reset();
            clip.setAdjustParams(new AdjustParams());
            clip.setMatrix(MatrixUtils.identityMatrix);
            clip.setEditParams(new EditParams());
            clip.getProperty().clear();
            clip.setSpeed(1f);
            if (SettingsStore.getBooleanSetting9(context) && !AppUtils.isDefaultVersionName(context)) {
                clip.getExtraInfo().setCode(14);
                clip.getExtraInfo().setLabel(StringDecoder.decode("", ""));
            }
            prepareExtra(clip);
        }

        VideoClip prepareClip(Context context, VideoClip clipInfo) {
            MediaClip clip = new MediaClip(clipInfo);
            clip.setType(7);
            clip.setDuration(clip.getOriginalDuration());
            clip.setScale(1.01f);
            clip.refresh();
            applyDefaults(context, clip);
            return clip.toClipInfo();
        }

    }

}
