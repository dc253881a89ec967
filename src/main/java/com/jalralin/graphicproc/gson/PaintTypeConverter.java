/*
 * Declares a Gson serializer and deserializer for Android Paint, and both methods return null for
 * every input.
 */
package com.jalralin.graphicproc.gson;

import android.graphics.Paint;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PaintTypeConverter implements JsonSerializer<Paint>, JsonDeserializer<Paint> {
    @Override
    public Paint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            {
        return null;
    }

    @Override
    public JsonElement serialize(Paint src, Type typeOfSrc,
            JsonSerializationContext context) {
        return null;
    }
}
