/*
 * Computes a multiplier from 0 to 1 that ramps a clip up over its fade-in and down over its
 * fade-out.
 */
package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.VideoClip;

public class FadeUtils {
    /**
     * Example: fade-in 500 at time 250 gives 0.5; duration 2000, fade-out 500 at time 1900 gives
     * 100/500 = 0.2. Only the fade-in checks an enabled flag; results are clamped to 0..1.
     */
    public static float computeFadeFactor(final VideoClip clip, final long duration, final long currentTime) {
        float scale = 1.0f;
        if (currentTime < clip.getFadeInDuration()) {
            if (clip.isFadeInEnabled() && clip.getFadeInDuration() != 0L) {
                scale = currentTime / (float) clip.getFadeInDuration();
            }
        } else if (currentTime > duration - clip.getFadeOutDuration()) {
            scale = (duration - currentTime) / (float) clip.getFadeOutDuration();
        }
        return Math.max(0.0f, Math.min(1.0f, scale));
    }
}
