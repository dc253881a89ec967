/*
 * Reads and writes typed values in a keyframe's property map, where numbers may be Double, Float
 * or Integer and arrays and matrices are lists of Double. Getters return 0 or null when the map,
 * key or type does not match, so callers test for zero or null instead of catching errors. The put
 * methods do nothing when the map is null.
 */
package app.effects.state;

import android.graphics.Matrix;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropertyUtils {
    public static double getDoubleProperty(KeyframeData keyFrameData, String key) {
        if (keyFrameData == null) {
            return 0.0;
        }
        Map<String, Object> properties = keyFrameData.getProperties();
        Object obj = properties.get(key);
        // Accepts any of the three boxed number types; a Boolean, a list or a missing key gives
        // 0.0.
        if (obj instanceof Double) {
            return ((Double) obj).doubleValue();
        }
        if (obj instanceof Float) {
            return ((Float) obj).floatValue();
        }
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return 0.0;
    }

    public static float getFloatProperty(Map<String, Object> properties, String key) {
        if (properties == null) {
            return 0.0f;
        }
        Object obj = properties.get(key);
        if (obj instanceof Double) {
            return (float) ((Double) obj).doubleValue();
        }
        if (obj instanceof Float) {
            return ((Float) obj).floatValue();
        }
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return 0.0f;
    }

    public static float getItemFloatProperty(KeyframeData keyFrameData, String key) {
        if (keyFrameData == null) {
            return 0.0f;
        }
        Map<String, Object> properties = keyFrameData.getProperties();
        return getFloatProperty(properties, key);
    }

    public static int getIntProperty(KeyframeData keyFrameData, String key) {
        if (keyFrameData == null) {
            return 0;
        }
        Map<String, Object> properties = keyFrameData.getProperties();
        Object obj = properties.get(key);
        // Double values are truncated toward zero, so a stored 1920.7 reads as 1920; a Float value
        // falls through to 0.
        if (obj instanceof Double) {
            return ((Double) obj).intValue();
        }
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return 0;
    }

    public static float[] getFloatArrayProperty(Map<String, Object> properties, String key) {
        if (properties == null || TextUtils.isEmpty(key)) {
            return null;
        }
        Object obj = properties.get(key);
        if (obj instanceof List) {
            List list = (List) obj;
            float[] array = new float[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Each element is cast to Double, the type putFloatArrayProperty stores; a list
                // holding another element type throws ClassCastException.
                array[i] = ((Double) list.get(i)).floatValue();
            }
            return array;
        }
        return null;
    }

    public static float[] getItemFloatArrayProperty(KeyframeData keyFrameData, String key) {
        if (keyFrameData == null) {
            return null;
        }
        Map<String, Object> properties = keyFrameData.getProperties();
        return getFloatArrayProperty(properties, key);
    }

    public static Matrix getMatrixProperty(Map<String, Object> properties, String key) {
        if (properties == null || TextUtils.isEmpty(key)) {
            return null;
        }
        Object obj = properties.get(key);
        if (obj instanceof List) {
            List list = (List) properties.get(key);
            if (list == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            float[] matrixValues = new float[9];
            // A list shorter than nine leaves the remaining entries 0, and one longer than nine
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < list.size(); i++) {
                matrixValues[i] = ((Double) list.get(i)).floatValue();
            }
            matrix.setValues(matrixValues);
            return matrix;
        }
        return null;
    }

    public static void putBooleanProperty(Map<String, Object> properties, String key, boolean value) {
        if (properties == null) {
            return;
        }
        properties.put(key, Boolean.valueOf(value));
    }

    public static void putDoubleProperty(Map<String, Object> properties, String key, double value) {
        if (properties == null) {
            return;
        }
        properties.put(key, Double.valueOf(value));
    }

    public static void putFloatArrayProperty(Map<String, Object> properties, String key, float[] array) {
        if (properties == null || TextUtils.isEmpty(key) || array == null) {
            return;
        }
        // Each float is widened to Double, the element type Gson gives JSON numbers in an Object
        // map, so the getters read stored and parsed lists alike.
        List list = new ArrayList();
        for (float f : array) {
            list.add(Double.valueOf(f));
        }
        properties.put(key, list);
    }

    public static void putMatrixProperty(Map<String, Object> properties, String key, Matrix matrix) {
        if (properties == null || TextUtils.isEmpty(key) || matrix == null) {
            return;
        }
        // Flattens the matrix to its nine values in row-major order as a Double list, which
        // KeyframeLayout.getItemMatrix turns back into a Matrix.
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        putFloatArrayProperty(properties, key, matrixValues);
    }
}
