package com.jalralin.instashot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import b3.p_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> u0(s2.f_2 key) {
        return (AppRequestBuilder)super.u0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> v0(float sizeMultiplier) {
        return (AppRequestBuilder)super.v0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> w0(boolean skipMemoryCache) {
        return (AppRequestBuilder)super.w0(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> x0(Resources.Theme theme) {
        return (AppRequestBuilder)super.x0(theme);
    }

    @Override
    public AppRequestBuilder<TranscodeType> A0(s2.m_2<Bitmap> transformation) {
        return (AppRequestBuilder)super.A0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> C0(s2.m_2<Bitmap>... transformations) {
        return (AppRequestBuilder)super.C0(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder)super.transition(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> D0(boolean isTransformationRequired) {
        return (AppRequestBuilder)super.D0(isTransformationRequired);
    }

    @Override
    public AppRequestBuilder<TranscodeType> E0(j3.f_2<TranscodeType> listener) { return (AppRequestBuilder)super.E0(listener); }

    @Override
    public AppRequestBuilder<TranscodeType> a(j3.a_2<?> options) {
        return (AppRequestBuilder)super.a(options);
    }
    @Override
    public AppRequestBuilder<TranscodeType> e() {
        return (AppRequestBuilder)super .e();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder)super.clone();
    }
    @Override
    public AppRequestBuilder<TranscodeType> j(Class<?> cls) {
        return (AppRequestBuilder)super.j(cls);
    }
    @Override
    public AppRequestBuilder<TranscodeType> k(u2.j_2 strategy) {
        return (AppRequestBuilder)super.k(strategy);
    }

    public AppRequestBuilder<TranscodeType> cloneRequest() {
        return (AppRequestBuilder)super.n();
    }

    @Override
    public AppRequestBuilder<TranscodeType> p() {
        return (AppRequestBuilder)super.p();
    }

    @Override
    public AppRequestBuilder<TranscodeType> r(p_2 strategy) {
        return (AppRequestBuilder)super.r(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> t(int i) {
        return (AppRequestBuilder)super.t(i);
    }

    @Override
    public AppRequestBuilder<TranscodeType> u() {
        return (AppRequestBuilder)super.u();
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (AppRequestBuilder)super.load(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        return (AppRequestBuilder)super.load(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) { return (AppRequestBuilder)super.load(resourceId); }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder)super.load(model);
    }
    @Override
    public AppRequestBuilder<TranscodeType> load(String str) {
        return (AppRequestBuilder)super.load(str);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c0() {
        return (AppRequestBuilder)super.c0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> d0() {
        return (AppRequestBuilder)super.d0();
    }
    @Override
    public AppRequestBuilder<TranscodeType> f0() {
        return (AppRequestBuilder)super.f0();
    }

    public AppRequestBuilder<TranscodeType> setPlaceholderSize(int size) {
        return (AppRequestBuilder)super.j0(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k0(int width, int height) {
        return (AppRequestBuilder)super.k0(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(int size) {
        return (AppRequestBuilder)super.l0(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(Drawable drawable) {
        return (AppRequestBuilder)super.m0(drawable);
    }
    @Override
    public AppRequestBuilder<TranscodeType> n0(Priority priority) {
        return (AppRequestBuilder)super.n0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> t0(s2.h_2<Y> option, Y y) {
        return (AppRequestBuilder)super.t0(option, y);
    }
}
