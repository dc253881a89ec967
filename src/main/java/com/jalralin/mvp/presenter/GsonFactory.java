package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.Matrix;

import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.GalreRa;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.draft.ContextHolder;

import java.lang.reflect.Type;

public class GsonFactory {

    public static Gson createGsonWithContext(final Context context) {
        return new GsonBuilder()
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(16, 128, 8)
                .registerTypeAdapter(GalreRa.class, new ContextHolder<GalreRa>(context) {
                    @Override
                    public GalreRa create(Type type) {
                        return new GalreRa(mContext);
                    }
                })
                .registerTypeAdapter(MediaClip.class, new ContextHolder<MediaClip>(context) {
                    @Override
                    public MediaClip create(Type type) {
                        return new MediaClip(mContext);
                    }
                })
                .create();
    }

    public static Gson createGson(final Context context) {
        return new GsonBuilder()
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(16, 128, 8)
                .registerTypeAdapter(VideoClipInfo.class, new ContextHolder<VideoClipInfo>(context) {
                    @Override
                    public VideoClipInfo create(Type type) {
                        return new VideoClipInfo();
                    }
                })
                .registerTypeAdapter(VideoClipItem.class, new ContextHolder<VideoClipItem>(context) {
                    @Override
                    public VideoClipItem create(Type type) {
                        return new VideoClipItem();
                    }
                })
                .create();
    }
}
