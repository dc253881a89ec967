/*
 * Maps seek bar progress to a scale factor with a dead zone from 45 to 55 that holds 1. Below 45
 * the factor runs linearly from lowFactor (1/1.5) up to 1, and above 55 from 1 up to highFactor.
 * Call configure first, because both factors start at 0.
 */
package app.util3;

public class SeekBarScale {
    private float currentValue = 1;
    private float targetValue;
    private float lowFactor;
    private float highFactor;

    public int offsetForProgress(int progress) {
        if (progress < 45) {
            // Progress 0 gives -50 and progress 44 gives -50/45, which truncates to -1.
            return (int)(((float)(45 - progress) * -50) / 45f);
        } else {
            int offset = progress - 50;
            if (Math.abs(offset) <= 5) {
                return 0;
            }

            // Progress 100 has offset 50, giving 45/45 * 50 = 50; progress 56 gives 50/45, which
            // truncates to 1.
            return (int)(((float)(offset - 5) / 45f) * 50);
        }
    }

    public static int toOffset(int progress) {
        return progress - 50;
    }

    public float valueForProgress(int progress) {
        float value = 1f;
        if (progress < 45) {
            // Progress 0 gives lowFactor (about 0.667), and the line reaches 1 at progress 45.
            value = (1 - lowFactor) * progress / 45f + lowFactor;
        } else {
            int offset = progress - 50;
            if (Math.abs(offset) <= 5) {
                value = 1f;
            } else {
                value = 1f + (highFactor - 1f) * (offset - 5) / 45f;
                // Values within 0.02 of the configured target snap to it, so the slider can land
                // exactly on that value.
                if (Math.abs(value - targetValue) < 0.02f) {
                    value = targetValue;
                }
            }
        }

        return currentValue = value;
    }

    public int progressForValue(float value) {
        float result = 0f;
        if (value < 0.99f) {
            result = (value - lowFactor) * 45f / (1 - lowFactor);
        } else if (value > 1.01f) {
            // With highFactor 1.5, value 1.5 gives 0.5 * 45 / 0.5 + 55 = 100; values from 0.99 to
            // 1.01 give 50.
            result = (value - 1f) * 45f / (highFactor - 1) + 55f;
        } else {
            result = 50f;
        }
        return (int)result;
    }

    public int offsetForValue(float v) {
        return progressForValue(v) - 50;
    }

    public float valueForOffset(int offset) {
        return valueForProgress(offset + 50);
    }

    public void configure(float from, float to) {
        targetValue = to;
        // A target within 0.01 of 1 would make highFactor - 1 nearly zero, the divisor in
        // progressForValue, so 1.5 is used instead.
        highFactor = Math.abs(to - 1f) < 0.01f ? 1.5f : targetValue;
        lowFactor = 1f/1.5f;
        currentValue = from;
    }
}
