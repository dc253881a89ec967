/*
 * Checks float arrays and android.graphics.Matrix values for NaN or infinite entries and compares
 * int and float arrays element by element; a null array never counts as invalid and always counts
 * as unequal.
 */
package app.util;

import android.graphics.Matrix;

import strings.StringDecoder;

public class FloatArrayUtils {
    private static final String TAG = StringDecoder.decode("", "");

    public static float[] getValues(Matrix m) {
        // A 3x3 matrix exposes exactly 9 values.
        float[] values = new float[9];
        m.getValues(values);
        return values;
    }

    private static boolean hasInfinite(float[] v) {
        boolean r = false;
        for (float f : v) {
            if (Float.isInfinite(f)) {
                r = true;
                break;
            }
        }
        return r;
    }

    private static boolean hasNaN(float[] v) {
        boolean r = false;
        for (float f : v) {
            if (Float.isNaN(f)) {
                r = true;
                break;
            }
        }
        return r;
    }

    public static boolean matrixHasInvalidValues(Matrix m) {
        boolean r = false;
        if (m != null) {
            // An identity matrix holds only 0s and 1s, so it is reported valid without copying its
            // values.
            if (!m.isIdentity()) {
                float[] v = getValues(m);
                r = hasNaN(v) || hasInfinite(v);
            }
        }
        return r;
    }

    public static boolean arrayHasInvalidValues(float[] v) {
        boolean r = false;
        if (v != null) {
            r = hasNaN(v) || hasInfinite(v);
        }
        return r;
    }

    public static boolean intArraysEqual(int[] a, int[] b) {
        // A null on either side, including both, counts as unequal.
        if (a == null || b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (Math.abs(a[i] - b[i]) > 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean valuesEqual(float[] a, float[] b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            // Float.MIN_VALUE is the smallest positive subnormal, so only equal values or adjacent
            // subnormals pass.
            if (Math.abs(a[i] - b[i]) > Float.MIN_VALUE) {
                return false;
            }
        }
        return true;
    }
}
