/*
 * Picks an audio bitrate value for export. estimateBitrateForSize scales 3000 by frame area
 * relative to 640x640, raised to 0.85. computeMaxBitrate returns the largest bitrate among audible
 * sources, never below 128000, where video clips report theirs in media info and audio clips get
 * one derived from file size over duration.
 */
package com.jalralin.mvp.presenter;

import strings.StringDecoder;

import app.util.AppLog;
import app.util.FileUtils2;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import geometry.IntSize;
import java.util.List;

public class BitrateHelper {
    private final static String TAG = StringDecoder.decode("", "");

    public static int estimateBitrateForSize(IntSize size) {
        // Example: 640x640 gives 1^0.85*3000 = 3000, while 1280x1280 gives 4^0.85 ≈ 3.249, about
        // 9747, so the value grows more slowly than the area.
        return (int) (Math.pow(size.getWidth() / 640.0f * (size.getHeight() / 640.0f), 0.85) * 3000.0);
    }

    public static int computeMaxBitrate(List<VideoClip2> videoClips, List<VideoClip> audioClips) {
        // Floor value, returned unchanged when both lists are null, empty or fully silent.
        int lowestBitrate = 128_000;
        int bitRate = lowestBitrate;

        if (videoClips != null) {
            for (VideoClip2 clip : videoClips) {
                // Images, muted clips and clips at volume 0.01 or below add nothing.
                if (clip.isImageMedia() || clip.isMuted() || clip.getVolume() <= 0.01f) {
                    continue;
                }

                AppLog.error(TAG, StringDecoder.decode("", "") + clip.getMediaInfo().getBitrate());
                bitRate = Math.max(bitRate, clip.getMediaInfo().getBitrate());
            }
        }

        if (audioClips != null) {
            for (VideoClip clip : audioClips) {
                if (clip.getVolume() <= 0.01f) {
                    continue;
                }
                bitRate = Math.max(bitRate, computeAudioBitrate(clip));
            }
        }
        AppLog.error(TAG, StringDecoder.decode("", "") + bitRate);
        return bitRate;
    }

    private static int computeAudioBitrate(VideoClip clip) {
        long fileSize = FileUtils2.getFileLength(clip.getPath());
        long bits = fileSize * 8;
        long duration = clip.getDuration() / 1_000_000;
        // Example: 1,000,000 bytes is 8,000,000 bits, and a getDuration of 60,000,000 gives
        // 8e6*1e6/6e7 = 133333. The duration on the line above feeds only the log. A zero
        // getDuration makes this long division throw ArithmeticException.
        int bitrate = (int) (bits * 1_000_000 / clip.getDuration());
        AppLog.error(TAG, StringDecoder.decode("", "") +
                bits + StringDecoder.decode("", "") + duration + StringDecoder.decode("", "") + bitrate);
        return bitrate;
    }
}
