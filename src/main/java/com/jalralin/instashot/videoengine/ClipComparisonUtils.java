/*
 * Decides whether two clips, or two picture-in-picture items, share the same speed setup. Both
 * must be non-null, their speeds must agree within 0.001, their keep-original-pitch flags must
 * match, and CurveSpeedNode.isSameNodes must accept their node lists. A null on either side gives
 * false, even when both are null.
 */
package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.player.CurveSpeedNode;

public class ClipComparisonUtils {
    public static boolean isSameClip(VideoClip videoClip, VideoClip videoClip2) {
        return videoClip != null && videoClip2 != null
                && Math.abs(videoClip.getPlaybackSpeed() - videoClip2.getPlaybackSpeed()) < 0.001f
                && Math.abs(videoClip.getSpeed() - videoClip2.getSpeed()) < 0.001f
                && videoClip.isKeepOriginPitch() == videoClip2.isKeepOriginPitch()
                && CurveSpeedNode.isSameNodes(videoClip.getSpeedPoints(), videoClip2.getSpeedPoints());
    }

    public static boolean isSameClipItem(PipItem pipItem, PipItem pipItem2) {
        return pipItem != null && pipItem2 != null
                && Math.abs(pipItem.getSpeed() - pipItem2.getSpeed()) < 0.001f
                && Math.abs(pipItem.getClip().getSpeed() - pipItem2.getClip().getSpeed()) < 0.001f
                && pipItem.getClip().isKeepOriginPitch() == pipItem2.getClip().isKeepOriginPitch()
                && CurveSpeedNode.isSameNodes(pipItem.getClipEffects(), pipItem2.getClipEffects());
    }
}
