/*
 * Subclass of g3.f_2 that overrides each chainable method to call the superclass and cast the
 * result back to GlideRequestOptions. A chain of calls therefore keeps this type, and its methods
 * stay reachable without a cast at each step. No method adds behaviour of its own; each passes its
 * arguments through unchanged.
 */
package com.jalralin.instashot;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import n2.m_2;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each cast succeeds only if the superclass returns an object whose runtime class is
 * GlideRequestOptions, such as this instance or a copy of it; otherwise the call throws
 * ClassCastException.
 */
public final class GlideRequestOptions extends g3.f_2 {
    @Override
    public GlideRequestOptions a(g3.a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    @Override
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    /**
     * The covariant return types copies as GlideRequestOptions; the cast holds only if the
     * superclass copy keeps the runtime class.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions i(Class<?> resourceClass) {
        return (GlideRequestOptions) super.i(resourceClass);
    }

    @Override
    public GlideRequestOptions k(q2.j_2 strategy) {
        return (GlideRequestOptions) super.k(strategy);
    }

    @Override
    public GlideRequestOptions m() {
        return (GlideRequestOptions) super.m();
    }

    @Override
    public GlideRequestOptions n(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.n(strategy);
    }

    @Override
    public GlideRequestOptions o(int resourceId) {
        return (GlideRequestOptions) super.o(resourceId);
    }

    @Override
    public GlideRequestOptions q(n2.b_2 format) {
        return (GlideRequestOptions) super.q(format);
    }

    @Override
    public GlideRequestOptions X() {
        return (GlideRequestOptions) super.X();
    }

    @Override
    public GlideRequestOptions Y() {
        return (GlideRequestOptions) super.Y();
    }

    @Override
    public GlideRequestOptions Z() {
        return (GlideRequestOptions) super.Z();
    }

    @Override
    public GlideRequestOptions a0() {
        return (GlideRequestOptions) super.a0();
    }

    /**
     * Width and height go to the superclass unchanged, with no range checks here.
     */
    @Override
    public GlideRequestOptions e0(int width, int height) {
        return (GlideRequestOptions) super.e0(width, height);
    }

    @Override
    public GlideRequestOptions f0(int resourceId) {
        return (GlideRequestOptions) super.f0(resourceId);
    }

    @Override
    public GlideRequestOptions g0(Drawable drawable) {
        return (GlideRequestOptions) super.g0(drawable);
    }

    @Override
    public GlideRequestOptions j0(com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.j0(priority);
    }

    /**
     * The type parameter Y ties the option to its value, so a mismatched pair fails at compile
     * time.
     */
    @Override
    public <Y> GlideRequestOptions q0(n2.h_2<Y> option, Y value) {
        return (GlideRequestOptions) super.q0(option, value);
    }

    @Override
    public GlideRequestOptions r0(n2.f_2 key) {
        return (GlideRequestOptions) super.r0(key);
    }

    @Override
    public GlideRequestOptions s0(float multiplier) {
        return (GlideRequestOptions) super.s0(multiplier);
    }

    @Override
    public GlideRequestOptions t0(boolean enabled) {
        return (GlideRequestOptions) super.t0(enabled);
    }

    @Override
    public GlideRequestOptions v0(m_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.v0(transformation);
    }

    @Override
    public GlideRequestOptions A0(boolean enabled) {
        return (GlideRequestOptions) super.A0(enabled);
    }
}
