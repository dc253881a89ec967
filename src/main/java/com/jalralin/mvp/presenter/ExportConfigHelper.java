/*
 * Builds the VideoProject used to export a single clip, or reuses one saved in AppPrefs.
 * getExportConfig tries the saved project first, and only when that yields null does it build a
 * new one. A new build copies no data itself: it sizes the output from the clip and the preview
 * (computeExportSize), estimates a bitrate for that size, names the output from the output
 * directory plus a timestamp, reads decoder profile and level for file sources, and passes all of
 * it to ProjectBuilder with the clip as the only entry. A builder failure makes the whole call
 * return null.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.media.MediaCodecInfo;

import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.entity.VideoEditParams;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoProject;

import app.util2.CodecCapabilityUtils;
import app.util3.AppUtils;
import geometry.IntSize;
import app.export.AppPrefs;
import app.export.EditorPrefs;
import app.project2.DeviceSizeHelper;
import app.project2.ProjectBuilder;
import app.project2.ResolutionHelper;
import strings.StringDecoder;
import app.util.FileUtils2;

import java.util.Collections;

class ExportConfigHelper {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * A saved project is read only while the looping preference is on; if none is stored, the
     * notify flag is also cleared. With looping off this always returns null.
     */
    private static VideoProject loadCachedConfig(Context context) {
        VideoProject mediaInfo = null;
        if (AppPrefs.isVideoLooping(context)) {
            mediaInfo = AppPrefs.getSavedMediaInfo(context);
            if (mediaInfo == null) {
                AppPrefs.setNotifyFlag(context, false);
            }
        }
        return mediaInfo;
    }

    private static VideoProject createExportConfig(Context context, VideoEditParams properties) {
        VideoClip2 copied = properties.getMediaClip();
        copied.refreshSpeedMapper();
        // Despite the name, this holds the clip's display aspect ratio, which findBestSize uses to
        // shape the output.
        float speed = copied.getDisplayAspectRatio();
        IntSize minSize = computeExportSize(context, copied);
        int estBitrate = BitrateHelper.estimateBitrateForSize(minSize);
        String name = encryptName(properties.getOutputDir());
        // The flag is false only when ads are removed and the grid is disabled.
        boolean first = !AppPrefs.isAdsRemoved(context) || AppPrefs.isGridEnabled(context);
        EditorPrefs.setFirstLaunch(context, first);
        MediaCodecInfo.CodecProfileLevel profLevel = null;
        // Profile and level are looked up only for file-type sources; otherwise both builder
        // values receive -1.
        if (FileUtils2.isFileType(copied.getMediaSource())) {
            profLevel = CodecCapabilityUtils.getDecoderProfileLevel();
        }
        VideoProject project;
        try {
            IntSize bestSize = ResolutionHelper.findBestSize(context, minSize.getWidth(), minSize.getHeight(), speed);
            project = new ProjectBuilder(context)
                    .setClipName(name)
                    .setWidth(bestSize.getWidth())
                    .setHeight(bestSize.getHeight())
                    .setDuration(copied.getTimelineDuration())
                    .setRotation(AppPrefs.getMaxBitrate(context))
                    .setDurationSeconds(estBitrate)
                    .setVideoEntries(Collections.singletonList(copied))
                    .setMuted(true)
                    .setFrameRate(profLevel != null ? profLevel.profile : -1)
                    .setSpeed(profLevel != null ? profLevel.level : -1)
                    .setFixedSize(properties.isSmoothVideo() || properties.isSmoothPip())
                    .setOutputPath(properties.getEventLabel())
                    .build();
        } catch (ErrorCodeException e) {
            // Returning null here propagates through getExportConfig, so its caller must handle a
            // missing project.
            e.printStackTrace();
            return null;
        }
        // The editor and project state are reset only after a successful build.
        VideoEditor.reset();
        ResolutionHelper.resetProjectState(context, project, false);
        return project;
    }

    private static String encryptName(String outDir) {
        // The output directory is joined with two decoded pieces, and buildTimestampName then adds
        // a timestamp with a decoded suffix.
        String namePrefix = outDir + StringDecoder.decode("", "") + StringDecoder.decode("", "");
        return AppUtils.buildTimestampName(namePrefix, StringDecoder.decode("", ""));
    }

    /**
     * Each side is capped by the preview and the media, then floored at 640. For example, with a
     * 1080x2340 preview and 1920x1080 media at ratio 16:9, the long side is max(640, min(2340,
     * 1920)) = 1920 and the short side is max(640, min(1080, 1080)) = 1080, giving 1920x1080
     * before fitToRatio. A 480x360 clip becomes 640x640 before fitting.
     */
    public static IntSize computeExportSize(Context context, VideoClip2 videoClip) {
        IntSize exportSize;
        float aspectRatio = videoClip.getDisplayAspectRatio();
        IntSize screenSize = DeviceSizeHelper.getPreviewSize(context);
        int screenLong = Math.max(screenSize.getWidth(), screenSize.getHeight());
        int screenShort = Math.min(screenSize.getWidth(), screenSize.getHeight());
        int mediaLong = Math.max(videoClip.getMediaWidth(), videoClip.getMediaHeight());
        int mediaShort = Math.min(videoClip.getMediaWidth(), videoClip.getMediaHeight());
        int outLong = Math.max(640, Math.min(screenLong, mediaLong));
        int outShort = Math.max(640, Math.min(screenShort, mediaShort));
        // Ratios below 1 are portrait, so the short side becomes the width.
        exportSize = aspectRatio < 1.0F ? new IntSize(outShort, outLong) : new IntSize(outLong, outShort);
        return ResolutionHelper.fitToRatio(exportSize, aspectRatio);
    }

    static VideoProject getExportConfig(Context context, VideoEditParams properties) {
        VideoProject exportConfig = loadCachedConfig(context);
        if (exportConfig == null) {
            exportConfig = createExportConfig(context, properties);
        }
        return exportConfig;
    }
}
