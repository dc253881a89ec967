/*
 * Builds the export settings (a VideoProject) for saving one clip, reusing cached transcode info
 * while saving is suspended and otherwise building new settings. A new build derives the target
 * size from the device output size and the clip's media size, estimates a bit rate, picks a
 * timestamped path and codec profile, and passes all of it to ExportConfigBuilder.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.media.MediaCodecInfo;

import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.entity.SaveVideoData;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;

import app.export3.ExportConfigBuilder;
import app.export3.VideoCodecUtils;
import app.export3.VideoSizeUtils;

import app.geometry.Size2;

import app.settings.AppPreferences;
import app.settings.ServicePreferences;

import app.util3.AppUtils;
import app.util3.CodecCapabilitiesUtil;

import app.util.FileUtils;
import app.util.FileUtils2;

import java.util.Collections;

class ExportHelper {

    /**
     * Each side is the smaller of the device limit and the clip's matching side, sorted into long
     * and short, then raised to at least 640. Example: output 1920x1080 with media 1280x720 gives
     * 1280x720, and media 480x360 gives 640x640. A scale below 1 swaps the pair to portrait
     * (720x1280) before fitToRatio fits it to the scale.
     */
    public static  Size2 getExportSize(Context context, VideoClip clip) {
        float ratio =  clip.getScale();
        Size2 outputSize = VideoCodecUtils.getOutputSize(context);
        int  outputMax = Math.max(outputSize.getWidth(), outputSize.getHeight());
        int  outputMin = Math.min(outputSize.getWidth(), outputSize.getHeight());

        int  videoMax = Math.max(clip.getMediaWidth(), clip.getMediaHeight());
        int  videoMin = Math.min(clip.getMediaWidth(), clip.getMediaHeight());

        // neither side goes below 640
        int width = Math.max(640, Math.min(outputMax, videoMax));
        int height = Math.max(640, Math.min(outputMin, videoMin));

        return VideoSizeUtils.fitToRatio(ratio < 1.0f ? new Size2(height, width) : new Size2(width, height), ratio);
    }

    private static String buildOutputPath(String target) {
        return AppUtils.buildTimestampName(target + "/InSlide_", ".mp4");
    }

    /**
     * Returns stored transcode info only while saving is marked suspended; a suspended flag with
     * nothing stored is cleared, so later calls stop looking for a cached export.
     */
    private static VideoProject loadCachedExport(Context context) {
        if (!AppPreferences.isSavingSuspended(context)) {
            return null;
        }
        final VideoProject exportConfig = AppPreferences.getVideoTransCodeInfo(context);
        if (exportConfig == null) {
            AppPreferences.setSavingSuspended(context, false);
            return null;
        }
        return exportConfig;
    }

    /**
     * The size from getExportSize goes through computeOutputSize again with the clip's scale, and
     * that result sets the output width and height, while the bit rate is estimated from the
     * earlier size.
     */
    private static VideoProject createExport(Context context, SaveVideoData target) {

        VideoClip clip = target.getMediaClip();
        clip.updateTimeMapper();
        float ratio = clip.getScale();
        Size2 outputSize = getExportSize(context, clip);
        int bitrate = EstimatedBitRateHelper.estimateBitRateForSize(outputSize);
        String videoPath = buildOutputPath(target.getOutputDir());
        // Outside debug mode the hardware encoder is always enabled; in debug mode it follows the
        // hardware codec switch.
        boolean HwEncoderEnabled = !AppPreferences.isDebugMode(context) || AppPreferences.isTurnOnHWCodec(context);
        ServicePreferences.setHwEncoderEnabled(context, HwEncoderEnabled);
        MediaCodecInfo.CodecProfileLevel profileLevel;
        // An AVC profile and level are looked up only when FileUtils2.isFileType accepts the media
        // path; otherwise the builder gets -1 for both.
        if (FileUtils2.isFileType(clip.getMediaPath())) {
            profileLevel = CodecCapabilitiesUtil.getAvcProfileLevel();
        } else {
            profileLevel = null;
        }

        final VideoProject export;
        try {
            final Size2 output = VideoSizeUtils.computeOutputSize(context, outputSize.getWidth(), outputSize.getHeight(), ratio);
            int maxExportSize = AppPreferences.getMaxTextureSize(context);
            ExportConfigBuilder configBuilder = new ExportConfigBuilder(context)
                    .setOutputPath(videoPath)
                    .setOutputWidth(output.getWidth())
                    .setOutputHeight(output.getHeight())
                    .setDuration(clip.getTimelineDuration())
                    .setMaxTextureSize(maxExportSize)
                    .setBitRate(bitrate)
                    .setVideoClips(Collections.singletonList(clip))
                    .setAudioEnabled(true)
                    .setCodecProfile(profileLevel != null ? profileLevel.profile : -1)
                    .setLevel(profileLevel != null ? profileLevel.level : -1)
                    .setForceEncode(target.isSmoothVideo() || target.isSmoothPip())
                    .setTag(target.getEventLabel());
            export = configBuilder.build();

        } catch (ErrorCodeException e) {
            e.printStackTrace();
            return null;
        }

        VideoEditor.reset();
        VideoSizeUtils.resetAfterSave(context, export, false);
        return export;
    }

    static VideoProject getOrCreateExport(Context context, SaveVideoData target) {
        final VideoProject exportConfig = loadCachedExport(context);
        return exportConfig != null ? exportConfig : createExport(context, target);
    }


}
