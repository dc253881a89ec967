/*
 * Converts between slider progress from 0 to 100 and three float ranges: [0, 1.5], [1, 2.5] and a
 * scale of [0.1, 5].
 */
package app.util2;

public class ZoomScaleConverter {

  public ZoomScaleConverter() {
  }

  /**
   * value range: [0.0f, 1.5f]
   */
  public int toProgressFromLow(float value) {
      // The cast truncates, so 0.75 gives 50 and 0.01 gives 0. Values above 1.5 are capped at 100.
      return (int) Math.min((value - 0.0f) * 100 / 1.5f, 100);
  }
  public int toProgressFromHigh(float value) {
      // 1.75 gives 50. Values below 1 give negative progress, because only the top is capped.
      return (int) Math.min((value - 1f) * 100 / 1.5f, 100);
  }

    /**
     * value range: [0.0f, 1.5f]
     */
    public float toValueLow(int progress) {
        return 0.0f + (progress * 1.5f) / 100;
    }
    public float toValueHigh(int progress) {
        return 1f + (progress * 1.5f) / 100;
    }

    public float toScaleFactor(int progress, double smartScale) {
        // With progress 50 and smartScale 2: (2.45 + 0.1) / 2 = 1.275. A smartScale of 0 gives
        // Infinity rather than an exception, since this is floating-point division.
        return (float)(((4.9 * progress / 100) + 0.1) / smartScale);
    }

    /**
     * value range: [0.1f, 5f]
     */
    public int toProgress(double scale) {
        // 2.55 gives 50. Results are clamped to [0, 100], so 6 gives 100.
        return (int)Math.round(Math.min(Math.max(scale - 0.1, 0.0) * 100 / 4.9, 100));
    }


}
