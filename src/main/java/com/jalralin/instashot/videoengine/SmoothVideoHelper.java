/*
 * Builds and compares SmoothVideoInfo records that tie a smoothed video file to the clip settings
 * it was made from. createSmoothVideoInfo pairs a probed ClipState with a fresh ClipProperties
 * snapshot of the clip. isSmoothInfoMatch and matchesClip then check whether the stored settings
 * still fit another record or a live clip, allowing one 60 fps frame of drift in start and end
 * times.
 */
package com.jalralin.instashot.videoengine;

import android.text.TextUtils;

import com.jalralin.instashot.player.CurveSpeedNode;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SmoothVideoHelper {
    // One frame at 60 fps, in microseconds
    private static final long toleranceUs = TimeUnit.SECONDS.toMicros(1L) / 60;

    public static SmoothVideoInfo createSmoothVideoInfo(VideoClip videoClip, ClipState clipState) {
        if (videoClip == null || clipState == null) {
            return null;
        }

        SmoothVideoInfo smoothVideoInfo = new SmoothVideoInfo();
        smoothVideoInfo.setSmoothedFileInfo(clipState);
        smoothVideoInfo.setRelatedProperty(ClipPropertyFactory.createClipProperty(videoClip));
        return smoothVideoInfo;
    }

    public static boolean isSmoothInfoMatch(SmoothVideoInfo smoothVideoInfo, SmoothVideoInfo smoothVideoInfo2) {
        if (smoothVideoInfo == null || smoothVideoInfo2 == null || !smoothVideoInfo.isValid() || !smoothVideoInfo2.isValid()) {
            return false;
        }
        long startTime = smoothVideoInfo.getRelatedProperty().getStartTime();
        long endTime = smoothVideoInfo.getRelatedProperty().getDurationValue();
        float speed = smoothVideoInfo.getRelatedProperty().getSpeed();
        List<CurveSpeedNode> speedNodes = smoothVideoInfo.getRelatedProperty().getEffectsCopy();
        String filePath = smoothVideoInfo.getRelatedProperty().getMediaInfo().getFilePath();
        ClipProperties relatedProperty = smoothVideoInfo2.getRelatedProperty();
        boolean result = true;
        // When the first record has curve nodes, speed is compared by list equality of the node
        // copies. Otherwise the constant speeds only need to agree within 0.001, so 1.0 and 1.0005
        // count as equal.
        boolean equals = !smoothVideoInfo.getRelatedProperty().getEffectsCopy().isEmpty() ? speedNodes.equals(relatedProperty.getEffectsCopy()) : Math.abs(speed - relatedProperty.getSpeed()) <= 0.001f;
        if (Math.abs(startTime - relatedProperty.getStartTime()) > toleranceUs || Math.abs(endTime - relatedProperty.getDurationValue()) > toleranceUs || !equals || !TextUtils.equals(filePath, relatedProperty.getPath())) {
            result = false;
        }
        return result;
    }

    /**
     * Two invalid records count as equal, and a valid record never equals an invalid one. Only
     * when both are valid does isSmoothInfoMatch decide.
     */
    public static boolean isSmoothInfoEqual(SmoothVideoInfo smoothVideoInfo, SmoothVideoInfo smoothVideoInfo2) {
        if (smoothVideoInfo == smoothVideoInfo2) {
            return true;
        }
        if (smoothVideoInfo == null || smoothVideoInfo2 == null) {
            return false;
        }
        if (!smoothVideoInfo.isValid() && !smoothVideoInfo2.isValid()) {
            return true;
        }
        if (smoothVideoInfo.isValid() && !smoothVideoInfo2.isValid()) {
            return false;
        }
        if (smoothVideoInfo.isValid() || !smoothVideoInfo2.isValid()) {
            return isSmoothInfoMatch(smoothVideoInfo, smoothVideoInfo2);
        }
        return false;
    }

    public static boolean matchesClip(VideoClip videoClip, SmoothVideoInfo smoothVideoInfo) {
        if (videoClip == null || smoothVideoInfo == null) {
            return false;
        }

        if (!smoothVideoInfo.isValid()) {
            return false;
        }

        long startTime = videoClip.getStartTime();
        long endTime = videoClip.getEndTime();
        float playbackSpeed = videoClip.getPlaybackSpeed();
        List<CurveSpeedNode> speedPoints = videoClip.getSpeedPoints();
        String filePath = videoClip.getMediaInfo().getFilePath();
        ClipProperties relatedProperty = smoothVideoInfo.getRelatedProperty();
        // The live clip chooses the rule. With speed points, the lists must be equal; without
        // them, the playback speed must lie within 0.001 of the stored speed. Paths go through
        // TextUtils.equals, which treats two nulls as equal.
        boolean equals = videoClip.hasSpeedPoints() ? speedPoints.equals(relatedProperty.getEffectsCopy()) : Math.abs(playbackSpeed - relatedProperty.getSpeed()) <= 0.001f;

        return Math.abs(startTime - relatedProperty.getStartTime()) <= toleranceUs
                && Math.abs(endTime - relatedProperty.getDurationValue()) <= toleranceUs
                && equals
                && TextUtils.equals(filePath, relatedProperty.getPath());
    }
}
