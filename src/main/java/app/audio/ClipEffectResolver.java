package app.audio;

import com.jalralin.instashot.videoengine.TextClip;
import jp.co.cyberagent.android.gpuimage.entity.TextConfig;
import render.FrameTimeInfo;
import strings.StringDecoder;

import java.util.List;

public class ClipEffectResolver {
    private static final String TAG = StringDecoder.decode("", "");
    private final List<TextClip> clips;
    private final long timeUs;
    public ClipEffectResolver(List<TextClip> clips, long timeUs) {
        this.clips = clips;
        this.timeUs = timeUs;
    }

    private TextClip findClipAt(long time) {
        for (TextClip clip : clips) {
            if (clip.getTimelineStart() <= time && time < clip.getTimelineEnd()) {
                return clip;
            }
            if (clip.getTimelineStart() > time) {
                break;
            }
        }
        return null;
    }

    public TextConfig resolveEffect(FrameTimeInfo frameTime) {
        if (clips == null) {
            return TextConfig.DEFAULT;
        }
        TextClip clip = findClipAt(frameTime.end);
        if (clip != null) {
            clip.getTextStyle().setOffsetX(frameTime.end / 1e6f);
            clip.getTextStyle().setRotation((frameTime.end - clip.getTimelineStart()) / 1e6f);
            clip.getTextStyle().setShadowOpacity(
                    (frameTime.end - clip.getTimelineStart()) * 1.f / clip.getDuration());
        }
        return clip != null ? clip.getTextStyle() : TextConfig.DEFAULT;
    }
}
