/*
 * Reads and writes typed entries in a keyframe value map. Writers store numbers as Double and
 * arrays and matrices as lists of Double. That is also the shape Gson gives numbers and arrays
 * read into an Object map. Readers therefore accept a List and the common boxed number types, and
 * fall back to 0 or null on null input or a missing or mismatched entry.
 */
package keyframe;

import android.graphics.Matrix;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyframeValues {

    public static double getDoubleFromKeyframe(Keyframe keyframe, String key) {
        if (keyframe == null) return 0.0;
        Object o = keyframe.getValues().get(key);
        // Float and Integer widen to double; anything else, including a missing key, gives 0.0.
        if (o instanceof Double) {
            return (double) o;
        } else if (o instanceof Float) {
            return (float) o;
        } else if (o instanceof Integer) {
            return (int) o;
        } else {
            return 0.0;
        }
    }

    public static float getFloat(Map<String, Object> values, String key) {
        if (values == null) return 0.0f;
        Object o = values.get(key);
        if (o instanceof Double) {
            // A Double narrows to float, so precision beyond float is lost.
            return ((Double) o).floatValue();
        } else if (o instanceof Float) {
            return (Float) o;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else {
            return 0.0f;
        }
    }

    public static float getFloatFromKeyframe(Keyframe keyframe, String key) {
        if (keyframe == null) return 0.0f;
        return getFloat(keyframe.getValues(), key);
    }

    public static int getIntFromKeyframe(Keyframe keyframe, String key) {
        if (keyframe == null) return 0;
        Object o = keyframe.getValues().get(key);
        // A Double is truncated toward zero, so 2.9 gives 2 and -2.9 gives -2; a Float entry is
        // not matched and gives 0.
        if (o instanceof Double) {
            return ((Double) o).intValue();
        } else if (o instanceof Integer) {
            return (int) o;
        } else {
            return 0;
        }
    }

    public static float[] getFloatArray(Map<String, Object> values, String arr) {
        // An empty or null key returns null before any lookup.
        if (values == null || TextUtils.isEmpty(arr)) return null;
        Object o = values.get(arr);
        if (o instanceof List) {
            // Each element is read as a Double, the element type putFloatArray writes.
            List<Double> list = (List<Double>) o;
            float[] floats = new float[list.size()];
            for (int i = 0; i < list.size(); i++) {
                floats[i] = list.get(i).floatValue();
            }
            return floats;
        }
        return null;
    }

    public static float[] getFloatArrayFromKeyframe(Keyframe keyframe, String arr) {
        if (keyframe == null) return null;
        return getFloatArray(keyframe.getValues(), arr);
    }

    public static Matrix getMatrix(Map<String, Object> values, String key) {
        if (values == null || TextUtils.isEmpty(key)) return null;
        Object o = values.get(key);
        if (o instanceof List) {
            List<Double> list = (List<Double>) values.get(key);
            if (list == null) return null;
            Matrix matrix = new Matrix();
            // Values fill the 3x3 matrix in the row-major order Matrix.setValues uses; a list
            // shorter than nine leaves the remaining entries 0.
            float[] floats = new float[9];
            for (int i = 0; i < list.size(); i++) {
                floats[i] = list.get(i).floatValue();
            }
            matrix.setValues(floats);
            return matrix;
        }
        return null;
    }

    public static void putBoolean(Map<String, Object> values, String key, boolean value) {
        if (values == null) return;
        values.put(key, value);
    }

    public static void putDouble(Map<String, Object> values, String key, double value) {
        if (values == null) return;
        // Float arguments widen to double, so 0.1f is stored as 0.10000000149011612; unlike the
        // array writers, this does not reject an empty key.
        values.put(key, (value));
    }

    public static void putFloatArray(Map<String, Object> values, String key, float[] array) {
        // A null map, null array or empty key is ignored silently.
        if (values == null || TextUtils.isEmpty(key) || array == null) return;

        // Elements become Double, matching what Gson produces for a JSON array read back into an
        // Object map.
        List<Double> list = new ArrayList<>();
        for (float f : array) {
            list.add((double) f);
        }

        values.put(key, list);
    }

    public static void putMatrix(Map<String, Object> values, String key, Matrix matrix) {
        if (values == null || TextUtils.isEmpty(key) || matrix == null) return;
        // Matrix.getValues writes all nine entries, so a matrix is always stored as a nine-element
        // list.
        float[] floats = new float[9];
        matrix.getValues(floats);
        putFloatArray(values, key, floats);
    }
}
