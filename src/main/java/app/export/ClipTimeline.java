/*
 * Finds the effect clip that covers a playback position and returns its text style as the effect
 * property, first updated with timing values for that moment; with no list or no covering clip the
 * shared default is returned.
 */
package app.export;

import app.compositor.PositionInfo;
import app.crop2.EffectProperty;

import com.jalralin.instashot.videoengine.EffectClip;

import java.util.List;

public class ClipTimeline {


    private final List<EffectClip> clips;
    private final long startTimeUs;

    public ClipTimeline(List<EffectClip> clips, long startTimeUs) {
        this.clips = clips;
        this.startTimeUs = startTimeUs;
    }

    /**
     * 根据位置信息选择当前片段
     */
    private EffectClip findClipAt(long positionUs) {
        // The early break relies on clips being ordered by start time, since scanning stops at the
        // first clip that starts after the position; a position equal to a clip's end falls to the
        // next clip.
        for (EffectClip clip : clips) {
            if (clip.getStartTime() <= positionUs && positionUs < clip.getEndTime()) return clip;
            if (clip.getStartTime() > positionUs) break;
        }
        return null;
    }

    /**
     * 解析属性
     */
    public EffectProperty resolve(PositionInfo info) {
        if (clips == null) return EffectProperty.DEFAULT;
        EffectClip clip = findClipAt(info.revisePositionUs);
        if (clip != null) {
            // Times are passed in seconds: position 2,500,000 µs in a clip starting at 1,000,000
            // gives frame time 2.5 and relative time 1.5.
            clip.getTextStyle().setFrameTime((float) info.revisePositionUs / 1_000_000);
            clip.getTextStyle().setRelativeTime((float) (info.revisePositionUs - clip.getStartTime()) / 1_000_000);
            clip.getTextStyle().setDuration((float) (info.revisePositionUs - clip.getStartTime()) * 1.0f / clip.getDuration());
        }
        return clip != null ? clip.getTextStyle() : EffectProperty.DEFAULT;
    }

}
