/*
 * Produces a VideoProject for one clip entity, reusing a project stored in settings when the
 * export cache flag is on. getOrExport is the entry point: it tries loadCachedExport first and
 * otherwise calls buildAndExport. Building prepares the clip and takes a size from
 * computeExportSize, which weighs the clip against the device preview size. It derives a bitrate
 * from that size, adds an optional AVC profile and level, and passes all of these to
 * ProjectBuilder. After a successful build the video editor is initialized and reset for the new
 * project; a build error yields null.
 */
package com.jalralin.mvp.presenter;

import app.geometry.Size2;

import android.content.Context;
import android.media.MediaCodecInfo;

import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.entity.ClipEntity2;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoProject;

import app.util3.FileUtils;

import app.media.size.ExportSizeCache;
import app.media.size.ProjectBuilder;
import app.media.size.VideoSizeHelper;

import strings.StringDecoder;

import java.util.Collections;

import app.export2.ProjectSettings;
import app.export2.SettingsPrefs;

import app.util2.AppUtils;
import app.util3.CodecCapabilitiesUtil;

// ClipEntity를 VideoProject로 변환하는 책임을 가진다
class ExportRenderer {

    private static final String TAG = StringDecoder.decode("", "");

    // 클립 해상도와 디바이스 한도를 고려해 내보내기 크기를 계산한다
    public static Size2 computeExportSize(Context callerContext, VideoClip2 clip)
    {
        float aspect = clip.getAspectRatio();

        // The device limit comes from the cached preview size; only its longer and shorter sides
        // are used, not its orientation.
        Size2 deviceMax = ExportSizeCache.getPreviewSize(callerContext);
        int deviceLong = Math.max(deviceMax.getHeight(), deviceMax.getWidth());
        int deviceShort = Math.min(deviceMax.getHeight(), deviceMax.getWidth());

        int clipLong = Math.max(clip.getWidth(), clip.getHeight());
        int clipShort = Math.min(clip.getWidth(), clip.getHeight());

        // 각 변은 최소 640으로 제한한다
        int exportLong = Math.max(640, Math.min(deviceLong, clipLong));
        int exportShort = Math.max(640, Math.min(deviceShort, clipShort));

        // Sides are ordered by aspect: below 1 the short side becomes the width. Example: a
        // 1920x1080 clip with a 1280x720 preview gives 1280x720; a 480x360 clip is raised to
        // 640x640 by the floor before aspect fitting.
        Size2 fitted = (aspect < 1)
                ? new Size2(exportShort, exportLong)
                : new Size2(exportLong, exportShort);

        return VideoSizeHelper.fitToAspectRatio(fitted, aspect);
    }

    // 소스 경로로 출력 이름을 만든다
    private static String buildCacheKey(String sourcePath)
    {
        // Two suffixes are appended to the source path, and the result becomes a timestamped name
        // used as the project's cover path.
        String raw = sourcePath
                + StringDecoder.decode("", "")
                + StringDecoder.decode("", "");
        return AppUtils.buildTimestampName(raw, StringDecoder.decode("", ""));
    }

    // 이전에 내보낸 결과가 캐시에 있으면 반환한다
    private static VideoProject loadCachedExport(Context callerContext)
    {
        if (!SettingsPrefs.isExportCacheEnabled(callerContext)) {
            return null;
        }
        VideoProject cached = SettingsPrefs.getStoredVideoInfo(callerContext);
        // When the flag is on but nothing is stored, the flag is cleared so later calls skip the
        // lookup; null is still returned and the caller builds a new project.
        if (cached == null) {
            // 저장된 값이 없으면 플래그를 리셋한다
            SettingsPrefs.setExportCacheEnabled(callerContext, false);
        }
        return cached;
    }

    // 클립으로 새 프로젝트를 만들며 코덱 프로파일과 레벨을 함께 설정한다
    private static VideoProject buildAndExport(Context callerContext, ClipEntity2 clipEntity)
    {
        VideoClip2 clip = clipEntity.getClip();

        clip.prepareForExport();
        float aspect = clip.getAspectRatio();
        Size2 maxSize = computeExportSize(callerContext, clip);
        int bitrate = BitrateCalculator.calcBitrateForSize(maxSize);

        String outputPath = buildCacheKey(clipEntity.getSourcePath());

        // 저전력 모드에서는 애니메이션을 제한한다
        boolean lowMemoryMode = SettingsPrefs.isLowMemoryMode(callerContext);
        // Animation stays allowed unless low-memory mode is on and the animation preference is
        // off.
        boolean allowAnimation = !lowMemoryMode || SettingsPrefs.isAnimationEnabled(callerContext);
        ProjectSettings.setEnableAnimation(callerContext, allowAnimation);

        MediaCodecInfo.CodecProfileLevel bestCodec = null;
        // The AVC profile and level are looked up only for clips whose path passes the extension
        // check; otherwise both builder values become -1.
        if (FileUtils.hasMatchingExtension(clip.getPath())) {
            bestCodec = CodecCapabilitiesUtil.getAvcProfileLevel();
        }

        VideoProject project;
        try {
            Size2 safeDimen = VideoSizeHelper.chooseTargetSize(
                    callerContext, maxSize.getHeight(), maxSize.getWidth(), aspect);

            // The bitrate goes into setDelayMillis, the codec profile into setStartOffset and the
            // level into setRotation; the project always holds only this clip, muted.
            project = new ProjectBuilder(callerContext)
                    .setCoverPath(outputPath)
                    .setHeight(safeDimen.getHeight())
                    .setWidth(safeDimen.getWidth())
                    .setDuration(clip.getDuration())
                    .setSpeedLevel(SettingsPrefs.getIntPref4096(callerContext))
                    .setDelayMillis(bitrate)
                    .setClipList(Collections.singletonList(clip))
                    .setMuted(true)
                    .setStartOffset(bestCodec != null ? bestCodec.profile : -1)
                    .setRotation(bestCodec != null ? bestCodec.level : -1)
                    .setHdrEnabled(clipEntity.isHdr() || clipEntity.isStabilized())
                    .setOutputPath(clipEntity.getOutputPath())
                    .build();

        } catch (ErrorCodeException e) {
            // A build failure returns null, which getOrExport passes on to its caller.
            e.printStackTrace();
            return null;
        }

        VideoEditor.initialize();
        VideoSizeHelper.resetEditorState(callerContext, project, false);
        return project;
    }

    // 캐시가 유효하면 재사용하고, 없으면 새로 내보낸다
    static VideoProject getOrExport(Context callerContext, ClipEntity2 clipEntity)
    {
        // A cached project is returned regardless of which clip entity was passed in.
        VideoProject cached = loadCachedExport(callerContext);
        if (cached != null) {
            return cached;
        }
        return buildAndExport(callerContext, clipEntity);
    }


}
