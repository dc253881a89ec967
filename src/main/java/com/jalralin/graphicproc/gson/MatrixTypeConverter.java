/*
 * Converts an Android Matrix to and from a JSON array of floats, so a Matrix round-trips through
 * Gson as its nine values.
 */
package com.jalralin.graphicproc.gson;

import android.graphics.Matrix;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MatrixTypeConverter implements JsonSerializer<Matrix>, JsonDeserializer<Matrix> {
    @Override
    public Matrix deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Matrix matrix = new Matrix();
        JsonArray array = json.getAsJsonArray();
        final int size = array.size();
        // The array length comes from the JSON, but setValues reads only the first nine entries,
        // so a shorter array makes it throw and extra entries are ignored.
        float[] items = new float[size];
        for (int i = 0; i < size; i++) {
            items[i] = array.get(i).getAsJsonPrimitive().getAsFloat();
        }
        matrix.setValues(items);
        return matrix;
    }

    @Override
    public JsonElement serialize(Matrix src, Type typeOfSrc,
            JsonSerializationContext context) {
        // getValues fills the 3x3 matrix in row-major order: scaleX, skewX, transX, skewY, scaleY,
        // transY, then the three perspective values.
        float[] items = new float[9];
        src.getValues(items);
        JsonArray array = new JsonArray();
        for (float item : items) {
            array.add(item);
        }
        return array;
    }
}
