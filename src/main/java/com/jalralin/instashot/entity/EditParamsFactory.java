/*
 * Builds VideoEditParams for three edit entry points, and restores them from JSON or a Bundle.
 * Each builder first passes the clip through ClipEditor, which wraps it in a VideoClipItem, sets
 * rotation, scale, opacity and matrix, resets offset, mute, voice, filter, mask, overlap and
 * volume, and converts it back to a VideoClip2. The builder then sets flags, indices, seek
 * position, event label and output folder in one fluent chain.
 */
package com.jalralin.instashot.entity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.GsonFactory;

import app.export.AppPrefs;
import app.util.AppLog;
import app.util.MatrixUtils;
import app.util2.AppUtils;
import strings.StringDecoder;

public class EditParamsFactory {
    private final static String logTag = StringDecoder.decode("", "");

    /**
     * Only down-sampling is flagged here; the indices and seek position stay 0, and the output
     * goes to the external root folder rather than the fallback folder.
     */
    public static VideoEditParams fromMediaClip(Context context, VideoClip2 editingClip) {
        VideoClip2 preparedClip = new ClipEditor().createEditedClip(context, editingClip);
        return new VideoEditParams()
                .setMediaClip(preparedClip)
                .setDownSampleVideo(true)
                .setEventLabel(StringDecoder.decode("", ""))
                .setOutputDir(AppUtils.getExternalRootDir(context));
    }

    /**
     * clipCount becomes the editing index and insertPos the clip index, so the two can differ;
     * smoothPip is set.
     */
    public static VideoEditParams fromMediaSource(Context context, 
                                                  MediaClip sourceClip, 
                                                  int clipCount, 
                                                  int insertPos, 
                                                  long seekPosition) {
        // The pip's clip is a VideoClip; VideoClip2 reads the same MCI_ keys, so it is carried over through JSON.
        VideoClip2 sourceVideo = GsonFactory.createGson(context).fromJson(
                GsonFactory.createGson(context).toJson(sourceClip.getClip()), VideoClip2.class);
        VideoClip2 preparedClip = new ClipEditor().createEditedClip(context, sourceVideo);
        return new VideoEditParams()
                .setSmoothPip(true)
                .setMediaClip(preparedClip)
                .setEditingIndex(clipCount)
                .setClipIndex(insertPos)
                .setSeekPos(seekPosition)
                .setEventLabel(StringDecoder.decode("", ""))
                .setOutputDir(AppUtils.getFallbackDir(context));
    }

    /**
     * Uses the same position for both the editing index and the clip index, and sets smoothVideo
     * instead of smoothPip.
     */
    public static VideoEditParams fromClipWithIndex(Context context, VideoClip2 clip, int position, long seekPosition) {
        VideoClip2 preparedClip = new ClipEditor().createEditedClip(context, clip);
        return new VideoEditParams()
                .setSmoothVideo(true)
                .setMediaClip(preparedClip)
                .setEditingIndex(position)
                .setClipIndex(position)
                .setSeekPos(seekPosition)
                .setEventLabel(StringDecoder.decode("", ""))
                .setOutputDir(AppUtils.getFallbackDir(context));
    }

    /**
     * With a null bundle or no stored value, the text passed on is empty, and fromJson then
     * returns null.
     */
    public static VideoEditParams fromBundle(Context context, Bundle bundle) {
        String jsonString = bundle != null ? bundle.getString(StringDecoder.decode("", ""), "") : "";
        return fromJson(context, jsonString);
    }

    /**
     * Returns null for empty input or for any parse failure, after printing the stack trace, so
     * callers must check for null.
     */
    public static VideoEditParams fromJson(Context context, String jsonParams) {
        AppLog.debug(logTag, jsonParams);
        if (TextUtils.isEmpty(jsonParams)) {
            return null;
        }
        try {
            return GsonFactory.createGson(context).fromJson(jsonParams, VideoEditParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared clip preparation for the builders; each call works on a new VideoClipItem built from
     * the given clip.
     */
    private static class ClipEditor {
        private void applyExtras(VideoClipItem item) {
        }

        /**
         * Resets the copy's per-clip edits. When the rating prompt has been shown and the version
         * name is not the default one, it also sets mask mode 14 and a label.
         */
        private void applyDefaults(Context context, VideoClipItem item) {
            item.setMediaTimeOffset(0L);
            item.setMuted(false);
            item.getVoiceChangeInfo().reset();
            item.setFilterParams(new jp.co.cyberagent.android.gpuimage.entity.CropRect());
            item.setDisplayMatrix(MatrixUtils.identityMatrix);
            item.setMaskParams(new jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment());
            item.getOverlapInfo().reset();
            item.setVolume(1.f);
            if (AppPrefs.isRatingPrompted(context) && !AppUtils.isDefaultVersionName(context)) {
                item.getMaskParams().setMode(14);
                item.getMaskParams().setLabel(StringDecoder.decode("", ""));
            }
            applyExtras(item);
        }

        /**
         * Scale is taken from the item's display aspect ratio, and updateMatrix runs after
         * rotation, scale and opacity are set; applyDefaults then sets the display matrix to
         * MatrixUtils.identityMatrix.
         */
        VideoClip2 createEditedClip(Context context, VideoClip2 original) {
            VideoClipItem item = new VideoClipItem(original);
            item.setRotation(7);
            item.setScale(item.getDisplayAspectRatio());
            item.setOpacity(1.01f);
            item.updateMatrix();
            applyDefaults(context, item);

            // toBaseItem converts the edited item back into the VideoClip2 that is stored in the
            // params.
            return item.toBaseItem();
        }
    }
}
