/*
 * Builds a ClipBase snapshot from a VideoClip2, and attaches one to a clip whose animation is
 * still null.
 */
package com.jalralin.instashot.videoengine;

public class ClipBaseFactory {

    /**
     * Maps start/end to startTime/endTime, source start/end to trimIn/trimOut and trim start/end
     * to fadeIn/fadeOut. The MediaInfo is cloned, so later edits to either object stay separate.
     */
    public static ClipBase create(VideoClip2 clipInfo) {
        ClipBase animationItem = new ClipBase();
        animationItem.setStartTime(clipInfo.getStartTime());
        animationItem.setEndTime(clipInfo.getEndTime());
        animationItem.setTrimIn(clipInfo.getSourceStart());
        animationItem.setTrimOut(clipInfo.getSourceEnd());
        animationItem.setFadeIn(clipInfo.getTrimStart());
        animationItem.setFadeOut(clipInfo.getTrimEnd());
        animationItem.setMediaInfo(clipInfo.getMediaInfo().clone());
        animationItem.setSpeed(clipInfo.getSpeed());
        animationItem.setEffects(clipInfo.getCurveSpeedPoints());
        return animationItem;
    }

    public static void ensureClipBase(VideoClip2 clipInfo) {
        if (clipInfo.getAnimation() == null) {
            ClipBase item = create(clipInfo);
            clipInfo.setAnimation(item);
        }
    }
}
