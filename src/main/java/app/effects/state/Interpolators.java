/*
 * Maps an interpolation index to a timing curve; every index gets a new LinearInterpolator, so
 * interpolate returns its input unchanged, e.g. 0.25 stays 0.25.
 */
package app.effects.state;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {

    public static TimeInterpolator createLinearInterpolator(int index) {
        return new LinearInterpolator();
    }

    public static float interpolate(int index, float input) {
        return createLinearInterpolator(index).getInterpolation(input);
    }
}
