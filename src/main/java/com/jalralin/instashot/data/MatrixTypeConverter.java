/*
 * Gson adapter that writes an android.graphics.Matrix as a JSON array of its nine values, and
 * reads it back by passing the array's floats to Matrix.setValues.
 */
package com.jalralin.instashot.data;

import android.graphics.Matrix;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MatrixTypeConverter implements JsonDeserializer<Matrix>, JsonSerializer<Matrix> {
    @Override
    public Matrix deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        Matrix matrix = new Matrix();
        // getAsJsonArray throws IllegalStateException when the element is not a JSON array.
        JsonArray jArray = json.getAsJsonArray();
        int length = jArray.size();
        float[] values = new float[length];
        for (int i = 0; i < length; i++) {
            values[i] = jArray.get(i).getAsJsonPrimitive().getAsFloat();
        }
        matrix.setValues(values);
        return matrix;
    }

    @Override
    public JsonElement serialize(Matrix matrix, Type type, JsonSerializationContext context) {
        // getValues fills nine values in row-major order, and deserialize reads them back in that
        // order; for example, the identity matrix is written as [1,0,0,0,1,0,0,0,1].
        float[] values = new float[9];
        matrix.getValues(values);

        JsonArray jArray = new JsonArray();
        for (float value : values) {
            jArray.add(value);
        }
        return jArray;
    }
}
