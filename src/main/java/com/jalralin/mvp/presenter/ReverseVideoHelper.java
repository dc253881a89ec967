/*
 * Prepares export settings for reversing a single clip, and probes and caches video file
 * information. buildReverseVideo resets a clip's edits, chooses the output size from the sample
 * aspect ratio or the export settings, and estimates a bitrate. It then builds a VideoProject with
 * reverse set, returning null when the builder throws. getVideoInfo probes a file through
 * VideoEditor, rejects unusable results with ErrorCodeException and caches good ones by path;
 * findVideoInfo reads that cache without probing.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.util3.AppUtils;
import app.util.Logger;
import app.util.MatrixUtil;
import app.export3.ExportConfigBuilder;
import app.export3.VideoSizeUtils;
import app.settings.AppPreferences;
import app.settings.ServicePreferences;
import app.crop2.CropInfo;
import app.crop2.FilterProperty;

import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.ClipState;

import app.geometry.Size2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反向视频处理工具
 */
public class ReverseVideoHelper {
    /**
     * Holds successful probes only, keyed by file path and shared across all callers.
     */
    private static final Map<String, ClipState> videoInfoCache = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String> pathCache = Collections.synchronizedMap(new HashMap<>());
    private static final List<Object> objectList = Collections.synchronizedList(new ArrayList<>());

    private static String createOutputPath(Context context) {
        // Hands the reverse directory plus a fixed name prefix and the .mp4 extension to
        // buildTimestampName.
        return AppUtils.buildTimestampName(AppUtils.getReverseDir(context) + "/InSlide_", ".mp4");
    }

    public static VideoProject buildReverseVideo(Context context, EditableClip clip) {
        VideoClip baseClip = prepareClip(clip);
        // Read after prepareClip has set the speed to 1.0, so that is the speed passed to
        // computeOutputSize.
        float speed = baseClip.getSpeed();
        // The size comes from the original clip's media info, with the sample aspect ratio
        // applied.
        Size2 size = getTargetSize(clip);
        // 当前加速度且适配画质，则使用导出标准的宽高
        if (ExportSizeChecker.INSTANCE.shouldUseExportSize(context, clip)) {
            size = ExportHelper.getExportSize(context, baseClip);
        }
        // The bitrate follows the size before computeOutputSize adjusts it.
        int bitRate = EstimatedBitRateHelper.estimateBitRateForSize(size);
        String destPath = createOutputPath(context);
        // Hardware encoding is on outside debug mode; in debug mode it follows the HW codec
        // switch.
        ServicePreferences.setHwEncoderEnabled(context, !AppPreferences.isDebugMode(context) || AppPreferences.isTurnOnHWCodec(context));

        VideoProject config;
        // On ErrorCodeException the stack trace is printed and null is returned, so callers must
        // handle null.
        try {
            Size2 outputSize = VideoSizeUtils.computeOutputSize(context, size.getWidth(), size.getHeight(), speed);
            config = new ExportConfigBuilder(context)
                    .setOutputPath(destPath)
                    .setOutputWidth(outputSize.getWidth())
                    .setOutputHeight(outputSize.getHeight())
                    .setDuration(baseClip.getDuration())
                    .setMaxTextureSize(AppPreferences.getMaxTextureSize(context))
                    .setBitRate(bitRate)
                    .setVideoClips(Collections.singletonList(baseClip))
                    .setReverse(true)
                    .build();
        } catch (ErrorCodeException e) {
            e.printStackTrace();
            return null;
        }
        // Runs only after a successful build.
        VideoEditor.reset();
        VideoSizeUtils.resetAfterSave(context, config, false);
        return config;
    }

    /**
     * Returns the base clip with crop, view matrix, mask, overlap, volume and speed reset to
     * neutral values and its path set to null.
     */
    private static VideoClip prepareClip(EditableClip editableClip) {
        VideoClip videoClip = editableClip.toBaseClip();
        // 取消 剪辑
        videoClip.setCropInfo(new CropInfo());
        videoClip.setViewMatrix(MatrixUtil.identityMatrix);
        videoClip.setMaskInfo(new FilterProperty());
        // 结束 叠加模式
        videoClip.getOverlapInfo().reset();
        // volume
        videoClip.setVolume(1.0f);
        // 去掉变速因素
        videoClip.setSpeed(1.0f);
        videoClip.setPath(null);
        return videoClip;
    }

    // 获取反向视频信息
    static ClipState getVideoInfo(Context context, String videoPath) {
        // A cached path returns at once without probing.
        if (videoInfoCache.containsKey(videoPath)) {
            return videoInfoCache.get(videoPath);
        }
        ClipState fileInfo = new ClipState();
        fileInfo.setFilePath(videoPath);
        // Result 1 is the only success value; any other value throws with that code.
        final int result = VideoEditor.getVideoInfo(context, videoPath, fileInfo);
        Logger.info("ReverseBuilder", "createVideoInfo result = " + result + ", path = " + videoPath);
        if (result != 1) {
            Logger.error("ReverseBuilder", "onCreateVideoInfo failed: get video info failed");
            throw new ErrorCodeException(result, "GetVideoInfo Failed path = " + videoPath);
        }
        // Rejects files with no video, a non-positive side, or a duration that, multiplied by
        // 1000, falls below 33; this throw carries result 1.
        if (!fileInfo.hasVideo() || fileInfo.getWidth() <= 0 || fileInfo.getHeight() <= 0 ||
                fileInfo.getDuration() * 1000.0 < 33.0) {
            Logger.error("ReverseBuilder", "onCreateVideoInfo failed: Wrong video file");
            throw new ErrorCodeException(result, "Wrong video file");
        }
        // Only files that pass both checks are cached, so a failed path is probed again on the
        // next call.
        videoInfoCache.put(videoPath, fileInfo);
        return fileInfo;
    }

    private static Size2 getTargetSize(EditableClip clip) {
        int w = clip.getMediaInfo().getWidth();
        int h = clip.getMediaInfo().getHeight();
        // sample aspect ratio, e.g. "videosar=num/den"
        String path = clip.getMediaInfo().getFileName();
        if (!TextUtils.isEmpty(path) && path.contains("videosar")) {
            // For a name like a#videosar=4/3#b, splitting on # gives tokens, and the one holding
            // videosar yields 4/3; if several tokens match, the last one wins.
            String[] arr = path.split("#");
            String videosar = "";
            for (String sar : arr) {
                if (sar.contains("videosar")) {
                    String[] str = sar.split("=");
                    // Only the text after the first = is kept.
                    if (str.length >= 2) {
                        videosar = str[1];
                    }
                }
            }
            int num = 0;
            int den = 0;
            if (!TextUtils.isEmpty(videosar)) {
                String[] data = videosar.split("/");
                // Needs exactly two parts; a parse error leaves num and den at 0.
                if (data.length == 2) {
                    try {
                        num = Integer.parseInt(data[0]);
                        den = Integer.parseInt(data[1]);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // The width is scaled by num/den and both sides are made even. For 1920x1080 with 4/3
            // that gives 2560x1080. A zero part or an unreadable ratio leaves the size as it is.
            if (den != 0 && num != 0) {
                // Computed in float, then truncated: 1279 / 3 × 4 = 1705.33 becomes 1705, and
                // makeEven turns it into 1706.
                int newWidth = makeEven((int) (w * 1.0f / den * num));
                int newHeight = makeEven(h);
                if (newWidth != 0 && newHeight != 0) {
                    w = newWidth;
                    h = newHeight;
                }
            }
        }
        return new Size2(w, h);
    }

    public static int makeEven(int d) {
        //let's bump the size up to the next multiple of 2 if it turns out not to be an even number already
        int i = d;
        // Odd values move up by one: 1079 becomes 1080, and -3 becomes -2 because -3 % 2 is -1.
        if (i % 2 != 0) {
            i++;
        }
        return i;
    }

    public static ClipState findVideoInfo(String path) {
        // Never probes; returns null for any path not yet probed successfully.
        if (videoInfoCache.containsKey(path)) {
            return videoInfoCache.get(path);
        }
        return null;
    }
}
