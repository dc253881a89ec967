package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphicproc.gson.UriTypeConverter;

import java.lang.reflect.Modifier;

/**
 * Holds the Gson that save-job data (SaveVideoData with its clip) is written and read with: Uri
 * and Matrix go through their converters; final, transient and static fields are left out.
 */
public class ViewportCache {
    private static Gson sGson;

    public static synchronized Gson getGson(Context context) {
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .registerTypeAdapter(Uri.class, new UriTypeConverter())
                    .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .create();
        }
        return sGson;
    }
}
