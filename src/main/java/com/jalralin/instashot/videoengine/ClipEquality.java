/*
 * Decides whether two clips, or two PipItems, play the same way. Both must be non-null, speed and
 * playback speed must each differ by less than 0.001, pitch-keeping must match and the speed
 * curves must compare equal.
 */
package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.CurveSpeedNode;

public class ClipEquality {
    /**
     * Start, end and path are not compared. For example, speeds 1.0 and 1.0005 count as equal,
     * while 1.0 and 1.002 do not.
     */
    public static boolean isSameClip(VideoClip2 clip1, VideoClip2 clip2) {
        return clip1 != null && clip2 != null
                && Math.abs(clip1.getSpeed() - clip2.getSpeed()) < 1E-3F
                && Math.abs(clip1.getPlaybackSpeed() - clip2.getPlaybackSpeed()) < 1E-3F
                && clip1.isKeepOriginPitch() == clip2.isKeepOriginPitch()
                && CurvePoint.isSameCurve(clip1.getCurveSpeedPoints(), clip2.getCurveSpeedPoints());
    }

    public static boolean isSameEditorClip(PipItem clip1, PipItem clip2) {
        return clip1 != null && clip2 != null
                && Math.abs(clip1.getSpeed() - clip2.getSpeed()) < 1E-3F
                && Math.abs(clip1.getClip().getPlaybackSpeed() - clip2.getClip().getPlaybackSpeed()) < 1E-3F
                && clip1.getClip().isKeepOriginPitch() == clip2.getClip().isKeepOriginPitch()
                && CurveSpeedNode.isSameNodes(clip1.getClipEffects(), clip2.getClipEffects());
    }
}
