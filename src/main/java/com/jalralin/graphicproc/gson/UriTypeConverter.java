/*
 * Converts an Android Uri to and from a JSON string: serializing writes its toString form and
 * deserializing parses that string back with Uri.parse.
 */
package com.jalralin.graphicproc.gson;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UriTypeConverter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonPrimitive throws if the element is an object or array, and Uri.parse accepts
        // any string without validating it.
        return Uri.parse(json.getAsJsonPrimitive().getAsString());
    }

    @Override
    public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
