/*
 * RequestOptions subclass whose fluent methods return AppRequestOptions, so option chains keep the
 * narrow type. Each method calls the superclass and casts the result. The result is this object,
 * or a clone when the options are auto-cloning, and clone keeps the runtime class, so the cast
 * holds. AppRequestManager converts any plain RequestOptions into this type before storing it. The
 * class is final, so no subclass can alter these return types.
 */
package com.jalralin.instashot;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;


import com.bumptech.glide.Priority;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Transformation;

public final class AppRequestOptions extends RequestOptions {
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        // Copies the explicitly set fields of options onto this object. AppRequestManager relies
        // on this to convert plain options into this type.
        return (AppRequestOptions)super.apply(options);
    }
    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions)super.centerCrop();
    }
    @Override
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions)super.circleCrop();
    }
    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions)super.centerInside();
    }

    /**
     * Glide unlocks the copy even when this object is locked, so the copy can be changed freely.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions)super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> cls) {
        return (AppRequestOptions)super.decode(cls);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions dontAnimate() {
        return (AppRequestOptions)super.dontAnimate();
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy strategy) { return (AppRequestOptions)super.downsample(strategy); }

    @Override
    public AppRequestOptions error(int value) { return (AppRequestOptions)super.error(value); }

    @Override
    public AppRequestOptions format(DecodeFormat decodeFormat) {
        return (AppRequestOptions)super.format(decodeFormat);
    }

    /**
     * After lock, changing these options makes Glide throw IllegalStateException. Use clone to get
     * a copy that can be changed.
     */
    @Override
    public AppRequestOptions lock() {
        return (AppRequestOptions)super.lock();
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions)super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions)super.optionalFitCenter();
    }

    /**
     * Both values are in pixels; Glide also accepts Target.SIZE_ORIGINAL for either dimension.
     */
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions)super.override(width, height);
    }

    /**
     * Despite the parameter name, Glide reads the int as a drawable resource id.
     */
    @Override
    public AppRequestOptions placeholder(int size) {
        return (AppRequestOptions)super.placeholder(size);
    }

    @Override
    public AppRequestOptions placeholder(Drawable drawable) {
        return (AppRequestOptions)super.placeholder(drawable);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.priority(priority);
    }

    /**
     * The type parameter ties the value to the Option, so a value of the wrong type does not
     * compile.
     */
    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y y) {
        return (AppRequestOptions)super.set(option, y);
    }

    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions)super.signature(key);
    }

    /**
     * Glide rejects values outside 0 to 1 with IllegalArgumentException. For example, 0.5 on a 400
     * by 300 target loads about 200 by 150.
     */
    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions)super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions)super.theme(theme);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestOptions)super.useAnimationPool(isTransformationRequired);
    }
}
