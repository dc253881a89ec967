/*
 * Finds the effect clip covering a frame's end time and returns its text style, after setting on
 * it the absolute time in seconds, the time since clip start in seconds and the fraction of the
 * clip elapsed. Falls back to EffectProperty.DEFAULT when no list was given or no clip covers the
 * time.
 */
package app.audio;

import com.jalralin.instashot.videoengine.EffectClip;
import app.crop2.EffectProperty;
import render.FrameTimeInfo;
import strings.StringDecoder;

import java.util.List;

public class ClipEffectResolver {
    private static final String TAG = StringDecoder.decode("", "");
    private final List<EffectClip> clips;
    private final long timeUs;
    public ClipEffectResolver(List<EffectClip> clips, long timeUs) {
        this.clips = clips;
        this.timeUs = timeUs;
    }

    /**
     * Expects clips ordered by timeline start: the scan stops at the first clip that starts after
     * the time. Ranges are half-open.
     */
    private EffectClip findClipAt(long time) {
        for (EffectClip clip : clips) {
            if (clip.getTimelineStart() <= time && time < clip.getTimelineEnd()) {
                return clip;
            }
            if (clip.getTimelineStart() > time) {
                break;
            }
        }
        return null;
    }

    public EffectProperty resolveEffect(FrameTimeInfo frameTime) {
        if (clips == null) {
            return EffectProperty.DEFAULT;
        }
        EffectClip clip = findClipAt(frameTime.end);
        if (clip != null) {
            // Example: end 3,500,000 µs, clip start 2,000,000, duration 3,000,000 gives frame time
            // 3.5, relative time 1.5 and 0.5 passed to setDuration.
            clip.getTextStyle().setFrameTime(frameTime.end / 1e6f);
            clip.getTextStyle().setRelativeTime((frameTime.end - clip.getTimelineStart()) / 1e6f);
            clip.getTextStyle().setDuration(
                    (frameTime.end - clip.getTimelineStart()) * 1.f / clip.getDuration());
        }
        return clip != null ? clip.getTextStyle() : EffectProperty.DEFAULT;
    }
}
