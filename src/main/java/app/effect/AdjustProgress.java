package app.effect;

/**
 * Slider settings of an adjustment.
 */
public class AdjustProgress {

    /** The slider's bounds and the position the current value maps to. */
    public static class Range {
        public int min;
        public int max;
        public float value;
    }
}
