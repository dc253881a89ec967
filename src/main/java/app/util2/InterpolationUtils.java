/*
 * inverseLerp divides by b - a, so equal endpoints give infinity or NaN.
 */
package app.util2;

public class InterpolationUtils {

  public static float lerp(float fraction, float from, float to) {
    return from + fraction * (to - from);
  }

  public static float inverseLerp(float start, float a, float b) {
    return (start - a) / (b - a);
  }
}
