/*
 * Builds a single-clip VideoProject from a VideoClipItem and probes and caches MediaInfo by path.
 * createProject resets the clip's edits, derives an output size (scaled by a ratio in the media
 * tag, or the export size when a reverse is required), estimates a bitrate, picks the best
 * supported resolution and assembles the project through ProjectBuilder. loadMediaInfo probes a
 * path only once; valid results are kept in a static synchronized map that getCachedMediaInfo
 * reads without probing.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoProject;

import app.export.AppPrefs;
import app.export.EditorPrefs;
import app.project2.ProjectBuilder;
import app.project2.ResolutionHelper;
import app.util.AppLog;
import app.util.MatrixUtils;
import app.util2.AppUtils;

import geometry.IntSize;

import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoProjectUtils {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    private static final String ratioMarker = StringDecoder.decode("", "");
    /**
     * Entries are added only by loadMediaInfo after a valid probe and are not removed here.
     */
    private static final Map<String, MediaInfo> mediaInfoCache = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String> aliasCache = Collections.synchronizedMap(new HashMap<>());
    private static final List<Object> pendingList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns null when ProjectBuilder throws ErrorCodeException. After a successful build the
     * editor and project state are reset before returning.
     */
    public static VideoProject createProject(Context context, VideoClipItem videoClipItem) {
        VideoProject project;
        VideoClip2 clipInfo = applyDefaults(videoClipItem);
        float ratio = clipInfo.getDisplayAspectRatio();
        IntSize size = calculateSize(videoClipItem);
        // When a reverse is required, the export size replaces the tag-based size.
        if (ReverseCacheManager.INSTANCE.isReverseRequired(context, videoClipItem)) {
            size = ExportConfigHelper.computeExportSize(context, clipInfo);
        }
        int bitrate = BitrateHelper.estimateBitrateForSize(size);
        String outputPath = buildOutputPath(context);
        EditorPrefs.setFirstLaunch(context, !AppPrefs.isAdsRemoved(context) || AppPrefs.isGridEnabled(context));
        try {
            IntSize bestSize = ResolutionHelper.findBestSize(context, size.getWidth(), size.getHeight(), ratio);
            project = new ProjectBuilder(context).setClipName(outputPath).setWidth(bestSize.getWidth()).setHeight(bestSize.getHeight()).setDuration(clipInfo.getDuration()).setRotation(AppPrefs.getMaxBitrate(context)).setDurationSeconds(bitrate).setVideoEntries(Collections.singletonList(clipInfo)).setReverse(true).build();
        } catch (ErrorCodeException e) {
            e.printStackTrace();
            return null;
        }
        VideoEditor.reset();
        ResolutionHelper.resetProjectState(context, project, false);
        return project;
    }

    /**
     * Strips crop, display matrix, adjustments and overlap, and sets volume and speed to 1, so the
     * project starts from the unedited clip.
     */
    private static VideoClip2 applyDefaults(VideoClipItem videoClipItem) {
        VideoClip2 baseItem = videoClipItem.toBaseItem();
        baseItem.setFilterParams(new CropRect());
        baseItem.setDisplayMatrix(MatrixUtils.identityMatrix);
        baseItem.setMaskParams(new ImageAdjustment());
        baseItem.getOverlapInfo().reset();
        baseItem.setVolume(1.0f);
        baseItem.setPlaybackSpeed(1.0f);
        baseItem.setMediaPath(null);
        return baseItem;
    }

    private static String buildOutputPath(Context context) {
        return AppUtils.buildTimestampName(AppUtils.getAudioCacheDir(context) + StringDecoder.decode("", "") + StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Cache hits return without probing. A probe result of 1 is accepted only with a video stream,
     * positive width and height, and duration times 1000 of at least 33; a duration of 0.02 gives
     * 20 and throws. Other probe codes throw an ErrorCodeException carrying the code.
     */
    static MediaInfo loadMediaInfo(Context context, String path) {
        Map<String, MediaInfo> cache = mediaInfoCache;
        if (cache.containsKey(path)) {
            return cache.get(path);
        }
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setPath(path);
        int probe = VideoEditor.probe(context, path, mediaInfo);
        AppLog.info(LOG_TAG, StringDecoder.decode("", "") + probe + StringDecoder.decode("", "") + path);
        if (probe == 1) {
            if (mediaInfo.hasVideo() && mediaInfo.getWidth() > 0 && mediaInfo.getHeight() > 0 && mediaInfo.getDuration() * 1000.0d >= 33.0d) {
                cache.put(path, mediaInfo);
                return mediaInfo;
            }
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
            throw new ErrorCodeException(probe, StringDecoder.decode("", ""));
        }
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        throw new ErrorCodeException(probe, StringDecoder.decode("", "") + path);
    }

    // Scales the media size by a ratio read from the media tag, if one is present
    private static IntSize calculateSize(VideoClipItem videoClipItem) {
        int width = videoClipItem.getMediaInfo().getWidth();
        int height = videoClipItem.getMediaInfo().getHeight();
        String tag = videoClipItem.getMediaInfo().getTag();
        if (!TextUtils.isEmpty(tag) && tag.contains(ratioMarker)) {
            String[] parts = tag.split(StringDecoder.decode("", ""));
            String ratioText = "";
            // If several parts match, the last one with a value wins.
            for (String part : parts) {
                if (part.contains(ratioMarker)) {
                    String[] keyValue = part.split(StringDecoder.decode("", ""));
                    if (keyValue.length >= 2) {
                        ratioText = keyValue[1];
                    }
                }
            }
            if (!TextUtils.isEmpty(ratioText)) {
                String[] ratioParts = ratioText.split(StringDecoder.decode("", ""));
                if (ratioParts.length == 2) {
                    int numerator;
                    int denominator;
                    try {
                        numerator = Integer.parseInt(ratioParts[0]);
                        denominator = Integer.parseInt(ratioParts[1]);
                    } catch (Throwable th) {
                        th.printStackTrace();
                        numerator = 0;
                        denominator = 0;
                    }
                    if (denominator != 0 && numerator != 0) {
                        // Only width is scaled, by numerator over denominator: width 1080 with
                        // parts 4 and 3 gives 1440. Height is only rounded up to even.
                        int scaledWidth = roundUpEven((int) (((width * 1.0f) / denominator) * numerator));
                        int scaledHeight = roundUpEven(height);
                        if (scaledWidth != 0 && scaledHeight != 0) {
                            width = scaledWidth;
                            height = scaledHeight;
                        }
                    }
                }
            }
            return new IntSize(width, height);
        }
        return new IntSize(width, height);
    }

    /**
     * Odd values move up by one: 1001 becomes 1002, and -3 becomes -2 because -3 % 2 is -1.
     */
    public static int roundUpEven(int value) {
        return value % 2 != 0 ? value + 1 : value;
    }

    /**
     * Never probes; returns null for paths not yet loaded.
     */
    public static MediaInfo getCachedMediaInfo(String path) {
        Map<String, MediaInfo> cache = mediaInfoCache;
        if (cache.containsKey(path)) {
            return cache.get(path);
        }
        return null;
    }
}
