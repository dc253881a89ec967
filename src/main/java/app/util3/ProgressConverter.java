/*
 * Converts between slider percentages and float values for two overlapping ranges, 0 to 1.5 and 1
 * to 2.5, and for a 0.1 to 5 scale that is divided by an aspect ratio.
 */
package app.util3;

public class ProgressConverter {

    /**
     * 0.0f~1.5f
     */
    public int firstRangePercent(float value) {
        float first = 0.0f; //start
        float second = 1.5f; //end
        // 0.75 gives 50; the result is capped at 100 but not floored, so a negative value gives a
        // negative percent.
        return (int) Math.min(((value - first) * 100 / (second - first)), 100);
    }

    /**
     * 1.0f~2.5f
     */
    public int secondRangePercent(float value) {
        float first = 1.0f; //start
        float second = 2.5f; //end
        // 1.75 gives 50, and a value below 1.0 gives a negative percent.
        return (int) Math.min(((value - first) * 100 / (second - first)), 100);
    }

    /**
     * 0.0f~1.5f
     */
    public float firstRangeValue(int percent) {
        float first = 0.0f; //start
        float second = 1.5f; //end
        // 40 gives 0.6; no clamping is applied, so 120 gives 1.8.
        return first + (second - first) * percent / 100;
    }

    /**
     * 1.0f~2.5f
     */
    public float secondRangeValue(int percent) {
        float first = 1.0f; //start
        float second = 2.5f; //end
        return first + (second - first) * percent / 100;
    }

    /**
     * 0.1f~5f
     */
    public float percentToScale(int percent,double currentAspectRatio) {
        final double minScale = 0.1;
        final double scaleRange = 5 - 0.1;
        // 50 percent gives 0.1 + 4.9 * 0.5 = 2.55, and an aspect ratio of 1.5 turns that into 1.7.
        return (float) ((minScale + scaleRange * percent / 100) / currentAspectRatio);
    }

    /**
     * 0.1f~5f
     */
    public int scaleToPercent(double scale) {
        double second = 5 - 0.1;
        // No aspect ratio is taken, so this inverts percentToScale exactly only for ratio 1; 2.55
        // gives 50, and anything below 0.1 or above 5 is held at 0 or 100.
        double percent = 100 * Math.max((scale - 0.1), 0) / second;
        return (int) Math.round(Math.min(percent, 100));
    }

}
