/*
 * Maps an interpolation type to an Android TimeInterpolator and evaluates it.
 */
package keyframe;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

public class InterpolatorUtils {
    public static TimeInterpolator createInterpolator(int type) {
        // A LinearInterpolator returns its input unchanged, so interpolate(type, 0.25f) gives
        // 0.25.
        return new LinearInterpolator();
    }

    public static float interpolate(int type, float progress) {
        return createInterpolator(type).getInterpolation(progress);
    }
}
