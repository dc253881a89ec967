package helper;

import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.VideoClip2;

/**
 * Turns a position in a clip's trimmed source into the position the player plays it at,
 * following the clip's speed or speed curve.
 */
public class ClipTimeConverter {
    public static long toPlayerTime(VideoClip2 clip, long duration, long sourcePosition) {
        float fraction = ClipTimeHelper.computeFraction(sourcePosition, 0L, duration);
        return ClipTimeHelper.computeSpeedTime(clip, duration, fraction);
    }
}
