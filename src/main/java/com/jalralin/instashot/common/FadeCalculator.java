/*
 * Computes a gain in [0, 1] for a clip position: a linear rise over the fade-in duration, a linear
 * fall over the last fade-out duration, and 1 in between.
 */
package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.VideoClip;

public class FadeCalculator {
    public static float computeFadeGain(VideoClip clip, long duration, long position) {
        float gain;
        // E.g. fade-in 1000 at position 250 gives 0.25; fade-out 2000 with duration 10000 at
        // position 9000 gives 1000/2000 = 0.5.
        if (position < clip.getFadeInDuration()) {
            if (clip.isFadeInEnabled() && clip.getFadeInDuration() != 0L) {
                gain = (float) position / clip.getFadeInDuration();
            } else {
                gain = 1.0F;
            }
        } else {
            // fade out
            if (position <= duration - clip.getFadeOutDuration()) {
                gain = 1.0F;
            } else {
                gain = (float) (duration - position) / clip.getFadeOutDuration();
            }
        }

        // The clamp also turns a past-the-end position into 0.
        return Math.max(0.0F, Math.min(1.0F, gain));
    }
}
