package com.jalralin.mvp.presenter;

import android.content.Context;
import android.media.MediaCodecInfo;

import app.geometry.Size2;

import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.entity.ClipEditConfig;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoProject;

import app.util.FileUtils2;

import java.util.Collections;

import app.export3.ExportConfigBuilder;
import app.export2.ExportSizeHelper;
import export.ExportSizeUtil;

import app.prefs3.ProjectPrefs;
import app.prefs3.SettingsStore;

import app.util2.AppUtils;
import app.util2.VideoDecoderProbe;

import strings.StringDecoder;

/**
 * Factory for creating/retrieving VideoProfile export settings.
 */
class ExportSettingsFactory {
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Returns the saved VideoProfile if one is enabled and available,
     * otherwise builds a new one from the clip of the given settings.
     */
    static VideoProject getOrCreateConfig(Context context, ClipEditConfig settings) {
        // A saved profile short-circuits everything, so the clip in settings is ignored whenever
        // one is available.
        VideoProject savedConfig = loadSavedConfig(context);
        if (savedConfig != null) {
            return savedConfig;
        }
        return createExportConfig(context, settings);
    }

    /**
     * Computes the export size by clamping the clip's size to the preview size,
     * with a minimum of 640 on each side.
     */
    public static Size2 computeExportSize(Context context, VideoClip2 mediaItem) {
        float aspectRatio = mediaItem.getAspectRatio();

        Size2 previewSize = ExportSizeHelper.getPreviewSize(context);
        int maxLongSide = Math.max(previewSize.getWidth(), previewSize.getHeight());
        int maxShortSide = Math.min(previewSize.getWidth(), previewSize.getHeight());

        int itemLongSide = Math.max(mediaItem.getWidth(), mediaItem.getHeight());
        int itemShortSide = Math.min(mediaItem.getWidth(), mediaItem.getHeight());

        // Worked example: a 1920x1080 clip with a 1280x720 preview gives long side min(1280, 1920)
        // = 1280 and short side min(720, 1080) = 720, both above the 640 floor. A 360x480 clip
        // instead gives 640 on both sides, because the floor applies even when the clip is smaller
        // than 640.
        int clampedLong = Math.max(640, Math.min(maxLongSide, itemLongSide));
        int clampedShort = Math.max(640, Math.min(maxShortSide, itemShortSide));

        // Portrait clips (aspect ratio below 1) put the short side as width. Square and landscape
        // clips put the long side as width, before fitToRatio adjusts to the exact ratio.
        Size2 exportSize = aspectRatio < 1.0f
            ? new Size2(clampedShort, clampedLong)
            : new Size2(clampedLong, clampedShort);

        return ExportSizeUtil.fitToRatio(exportSize, aspectRatio);
    }

    private static String buildExportPath(String outputPath) {
        // The output directory is joined with two decoded fragments, and the result becomes the
        // base for a timestamped file name.
        String base = outputPath
            + StringDecoder.decode("", "")
            + StringDecoder.decode("", "");
        return AppUtils.buildTimestampName(base, StringDecoder.decode("", ""));
    }

    private static VideoProject loadSavedConfig(Context context) {
        if (!SettingsStore.isSavedProfileEnabled(context)) {
            return null;
        }
        VideoProject saved = SettingsStore.getVideoProfile(context);
        if (saved == null) {
            // The saved-profile flag was on but nothing is stored, so the flag is switched off and
            // later calls go straight to building a new config.
            SettingsStore.setSavedProfileEnabled(context, false);
            return null;
        }
        return saved;
    }

    private static VideoProject createExportConfig(Context context, ClipEditConfig settings) {
        VideoClip2 clip = settings.getMediaClip();
        // The clip is prepared before its aspect ratio, size and frame rate are read below.
        clip.prepareClip();

        float aspectRatio = clip.getAspectRatio();
        Size2 exportSize = computeExportSize(context, clip);
        int audioBitrate = AudioBitrateHelper.estimateBitrate(exportSize);
        String outputPath = buildExportPath(settings.getOutputDir());

        boolean otaEnabled = SettingsStore.isOtaEnabled(context);
        // Analytics ends up on whenever OTA is off; only with OTA on does the stored analytics
        // setting decide.
        boolean analyticsEnabled = !otaEnabled || SettingsStore.isAnalyticsEnabled(context);
        ProjectPrefs.setAnalyticsEnabled(context, analyticsEnabled);

        MediaCodecInfo.CodecProfileLevel codecProfile = null;
        // The codec profile and level are probed only for paths with the expected extension;
        // otherwise the builder receives -1 for both.
        if (FileUtils2.hasExpectedExtension(clip.getPath())) {
            codecProfile = VideoDecoderProbe.getBestProfileLevel();
        }

        VideoProject result;
        try {
            // Both size resolution and build can throw ErrorCodeException; the catch below returns
            // null, so getOrCreateConfig can also return null.
            Size2 finalSize = ExportSizeUtil.resolveSize(context, exportSize.getWidth(), exportSize.getHeight(), aspectRatio);
            result = new ExportConfigBuilder(context)
                .setOutputPath(outputPath)
                .setWidth(finalSize.getWidth())
                .setHeight(finalSize.getHeight())
                .setFrameRate(clip.getFrameRate())
                .setQuality(SettingsStore.getVideoQuality(context))
                .setBitrate(audioBitrate)
                .setClips(Collections.singletonList(clip))
                .setVideoEnabled(true)
                .setProfile(codecProfile != null ? codecProfile.profile : -1)
                .setLevel(codecProfile != null ? codecProfile.level : -1)
                .setSmoothEnabled(settings.getSmoothVideo() || settings.getSmoothPip())
                .setEventLabel(settings.getEventLabel())
                .build();
        } catch (ErrorCodeException e) {
            e.printStackTrace();
            return null;
        }

        // This step and applyProfile run only after a config was built successfully, and
        // VideoEditor.prepare runs before the profile is applied.
        VideoEditor.prepare();
        ExportSizeUtil.applyProfile(context, result, false);
        return result;
    }
}
