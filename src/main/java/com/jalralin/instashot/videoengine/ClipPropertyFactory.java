/*
 * Builds a ClipProperties snapshot of a VideoClip's timing, trim range, cloned media info,
 * playback speed and speed points, and lets ensureClipProperty attach that snapshot to a clip as
 * its effect info.
 */
package com.jalralin.instashot.videoengine;

public class ClipPropertyFactory {
    public static ClipProperties createClipProperty(VideoClip videoClip) {
        ClipProperties clipProperties = new ClipProperties();
        clipProperties.setStartTime(videoClip.getStartTime());
        clipProperties.setDurationValue(videoClip.getEndTime());
        clipProperties.setStartOffset(videoClip.getTrimStart());
        clipProperties.setEndOffset(videoClip.getTrimEnd());
        clipProperties.setTrimStart(videoClip.getRangeStart());
        clipProperties.setTrimEnd(videoClip.getRangeEnd());
        clipProperties.setMediaInfo(videoClip.getMediaInfo().clone());
        clipProperties.setSpeed(videoClip.getPlaybackSpeed());
        clipProperties.setEffects(videoClip.getSpeedPoints());
        return clipProperties;
    }

    public static void ensureClipProperty(VideoClip videoClip) {
        // Only an absent effect info is filled, so a clip that already carries one keeps it and
        // repeated calls change nothing.
        if (videoClip.getEffectInfo() == null) {
            videoClip.setEffectInfo(createClipProperty(videoClip));
        }
    }
}
