/*
 * Estimates bit rates for export. The audio estimate starts at a floor of 128000 and raises it to
 * the highest rate found among audible background video clips (as reported by their media info)
 * and audible audio clips (file size divided by duration). The video estimate scales a base rate
 * of 3000 by the frame area relative to 640x640, raised to the power 0.85.
 */
package com.jalralin.mvp.presenter;

import app.geometry.Size2;
import app.util.Logger;
import app.util.FileUtils2;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.List;

public class EstimatedBitRateHelper {

    private static int estimateFileBitRate(VideoClip audio) {
        // 文件大小, 单位为比特
        long fileSize = FileUtils2.getFileLength(audio.getPath()) * 8;
        // 播放时长, 单位为秒
        long duration = audio.getSourceDuration() / 1000000;
        // 计算比特率
        int bitRate = (int) (fileSize * 1000000 / audio.getSourceDuration());
        Logger.error("EstimatedBitRateHelper", "fileSize=" + fileSize + ", duration=" + duration + ", bitRate=" + bitRate);
        return bitRate;
    }

    /**
     * 评估音频的比特率
     * 取视频和音频文件中的最高比特率, 最低为 128000
     */
    public static int estimateBitRate(List<VideoClip> backgroundClips, List<VideoClip> audioClips) {
        int bitRate = 128000;
        if (backgroundClips != null) {
            for (VideoClip clip : backgroundClips) {
                // Clips that add no sound are skipped so they cannot raise the estimate: images,
                // muted clips, and clips with volume at or below 0.01.
                if (clip.isImage()
                        || clip.isMuted()
                        || clip.getVolume() <= 0.01f) {
                    continue;
                }
                Logger.error("EstimatedBitRateHelper", "audio of video, bitRate=" + clip.getMediaInfo().getBitRate());
                int audioBitRate = clip.getMediaInfo().getBitRate();
                bitRate = Math.max(bitRate, audioBitRate);
            }
        }

        if (audioClips != null) {
            for (VideoClip audio : audioClips) {
                // The comparison is written negated, so a NaN volume is skipped as well as volumes
                // at or below 0.01.
                if (!(audio.getVolume() > 0.01f)) {
                    continue;
                }
                bitRate = Math.max(bitRate, estimateFileBitRate(audio));
            }
        }
        Logger.error("EstimatedBitRateHelper", "bitRate=" + bitRate);
        return bitRate;
    }

    /**
     * 根据分辨率推算比特率
     */
    public static int estimateBitRateForSize(Size2 size) {
        final float width = size.getWidth();
        final float height = size.getHeight();

        float widthRatio = width / 640;
        float heightRatio = height / 640;

        // 基础码率，表示每单位面积的码率
        final float baseBitRate = 3000;
        // 面积比例
        double areaRatio = Math.pow(widthRatio * heightRatio, 0.85);

        return (int) (areaRatio * baseBitRate);
    }

}
