package com.jalralin.instashot;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b3.p_2;

import com.bumptech.glide.Priority;

public final class AppRequestOptions extends j3.g_2 {
    @Override
    public AppRequestOptions a(j3.a_2<?> options) {
        return (AppRequestOptions)super.a(options);
    }
    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions)super.c();
    }
    @Override
    public AppRequestOptions e() {
        return (AppRequestOptions)super .e();
    }
    @Override
    public AppRequestOptions f() {
        return (AppRequestOptions)super.f();
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions)super.clone();
    }

    @Override
    public AppRequestOptions j(Class<?> cls) {
        return (AppRequestOptions)super.j(cls);
    }

    @Override
    public AppRequestOptions k(u2.j_2 strategy) {
        return (AppRequestOptions)super.k(strategy);
    }

    @Override
    public AppRequestOptions p() {
        return (AppRequestOptions)super.p();
    }

    @Override
    public AppRequestOptions r(p_2 strategy) { return (AppRequestOptions)super.r(strategy); }

    @Override
    public AppRequestOptions t(int value) { return (AppRequestOptions)super.t(value); }

    @Override
    public AppRequestOptions w(s2.b_2 decodeFormat) {
        return (AppRequestOptions)super.w(decodeFormat);
    }

    @Override
    public AppRequestOptions b0() {
        return (AppRequestOptions)super.b0();
    }

    @Override
    public AppRequestOptions c0() {
        return (AppRequestOptions)super.c0();
    }

    @Override
    public AppRequestOptions d0() {
        return (AppRequestOptions)super.d0();
    }

    @Override
    public AppRequestOptions f0() {
        return (AppRequestOptions)super.f0();
    }

    @Override
    public AppRequestOptions k0(int width, int height) {
        return (AppRequestOptions)super.k0(width, height);
    }

    @Override
    public AppRequestOptions l0(int size) {
        return (AppRequestOptions)super.l0(size);
    }

    @Override
    public AppRequestOptions m0(Drawable drawable) {
        return (AppRequestOptions)super.m0(drawable);
    }

    @Override
    public AppRequestOptions n0(Priority priority) {
        return (AppRequestOptions)super.n0(priority);
    }

    @Override
    public <Y> AppRequestOptions t0(s2.h_2<Y> option, Y y) {
        return (AppRequestOptions)super.t0(option, y);
    }

    @Override
    public AppRequestOptions u0(s2.f_2 key) {
        return (AppRequestOptions)super.u0(key);
    }

    @Override
    public AppRequestOptions v0(float sizeMultiplier) {
        return (AppRequestOptions)super.v0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions w0(boolean skipMemoryCache) {
        return (AppRequestOptions)super.w0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions x0(Resources.Theme theme) {
        return (AppRequestOptions)super.x0(theme);
    }

    @Override
    public AppRequestOptions A0(s2.m_2<Bitmap> transformation) {
        return (AppRequestOptions)super.A0(transformation);
    }

    @Override
    public AppRequestOptions D0(boolean isTransformationRequired) {
        return (AppRequestOptions)super.D0(isTransformationRequired);
    }
}
