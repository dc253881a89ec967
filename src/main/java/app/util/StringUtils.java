package app.util;

import android.graphics.Matrix;

/**
 * Checks of matrices and point sets for values that are not finite numbers.
 */
public class StringUtils {

    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        if (matrix != null) {
            matrix.getValues(values);
        }
        return values;
    }

    public static boolean isInvalid(Matrix matrix) {
        return matrix == null || containsInvalid(getMatrixValues(matrix));
    }

    public static boolean containsInvalid(float[] values) {
        if (values == null) {
            return false;
        }
        for (float value : values) {
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                return true;
            }
        }
        return false;
    }
}
