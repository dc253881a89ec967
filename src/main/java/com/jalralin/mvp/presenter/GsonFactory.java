/*
 * Builds Gson instances for project types. Both builders convert Matrix with MatrixTypeConverter
 * and skip final, transient and static fields (Modifier values 16, 128 and 8). They differ only in
 * the types they create instances for: createGsonWithContext builds PipItem and MediaClip with the
 * context, while createGson builds VideoClip2 and VideoClipItem with no-argument constructors.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Matrix;

import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.draft.ContextHolder;

import java.lang.reflect.Type;

public class GsonFactory {

    public static Gson createGsonWithContext(final Context context) {
        return new GsonBuilder()
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(16, 128, 8)
                .registerTypeAdapter(PipItem.class, new ContextHolder<PipItem>(context) {
                    // Each PipItem that Gson fills starts from an instance made with the captured
                    // context, and the MediaClip holder below works the same way.
                    @Override
                    public PipItem createInstance(Type type) {
                        return new PipItem(context);
                    }
                })
                .registerTypeAdapter(MediaClip.class, new ContextHolder<MediaClip>(context) {
                    @Override
                    public MediaClip createInstance(Type type) {
                        return new MediaClip(context);
                    }
                })
                .create();
    }

    public static Gson createGson(final Context context) {
        return new GsonBuilder()
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(16, 128, 8)
                .registerTypeAdapter(VideoClip2.class, new ContextHolder<VideoClip2>(context) {
                    // These types need no context, although the holder is still given one.
                    @Override
                    public VideoClip2 createInstance(Type type) {
                        return new VideoClip2();
                    }
                })
                .registerTypeAdapter(VideoClipItem.class, new ContextHolder<VideoClipItem>(context) {
                    @Override
                    public VideoClipItem createInstance(Type type) {
                        return new VideoClipItem();
                    }
                })
                .create();
    }
}
