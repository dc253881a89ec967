package app.util3;

/**
 * lerp maps t onto [x, y] and inverseLerp reverses it: lerp(0.25, 10, 20) = 12.5.
 */
public class InterpolationUtils {
    public static float inverseLerp(float value, float x, float y) {
        return (value - x) / (y - x);
    }
    public static float lerp(float t, float x, float y) {
        return x + t * (y - x);
    }
}
