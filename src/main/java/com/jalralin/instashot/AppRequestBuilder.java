/*
 * Narrows the return type of Glide's RequestBuilder methods so that chained calls stay typed as
 * AppRequestBuilder. Each method forwards to the superclass and casts the result. The cast holds
 * because the base builder returns either this builder or a copy made by clone, and Object.clone
 * keeps the runtime class. Instances are created by AppRequestManager.as, since the constructor is
 * package-private.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;


import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * The arguments pass straight to Glide's builder, and the manager passes itself as
     * requestManager so the request is tracked by that manager's lifecycle.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key key) {
        return (AppRequestBuilder)super.signature(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder)super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (AppRequestBuilder)super.theme(theme);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder)super.transform(transformation);
    }

    /**
     * Several transformations are applied together in the order given, each one working on the
     * previous one's output.
     */
    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        return (AppRequestBuilder)super.transform(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder)super.transition(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestBuilder)super.useAnimationPool(isTransformationRequired);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) { return (AppRequestBuilder)super.listener(listener); }

    /**
     * Copies every option explicitly set in options onto this builder, replacing values already
     * present for those same options.
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (AppRequestBuilder)super.apply(options);
    }
    @Override
    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder)super.circleCrop();
    }

    /**
     * Returns an independent builder, so changing the copy leaves this one alone. The cast holds
     * because clone keeps the AppRequestBuilder class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder)super.clone();
    }
    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> cls) {
        return (AppRequestBuilder)super.decode(cls);
    }
    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder)super.diskCacheStrategy(strategy);
    }

    /**
     * This is not an override: dontTransform keeps its base return type. Callers that want the
     * narrow type for further chaining use this name instead, which removes the transformations
     * set so far.
     */
    public AppRequestBuilder<TranscodeType> withoutTransform() {
        return (AppRequestBuilder)super.dontTransform();
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder)super.dontAnimate();
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder)super.downsample(strategy);
    }

    /**
     * The int is read by Glide as a drawable resource id shown when the load fails.
     */
    @Override
    public AppRequestBuilder<TranscodeType> error(int i) {
        return (AppRequestBuilder)super.error(i);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder)super.fitCenter();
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

    /**
     * Accepts a model of any type. Glide picks a loader for its runtime class when the request
     * runs, so an unsupported type fails at load time rather than here.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder)super.load(model);
    }
    @Override
    public AppRequestBuilder<TranscodeType> load(String str) {
        return (AppRequestBuilder)super.load(str);
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder)super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder)super.optionalCenterInside();
    }
    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder)super.optionalFitCenter();
    }

    /**
     * Requests a square target, because Glide's single-argument override uses the value for both
     * sides. For example, 200 asks for 200 by 200 pixels.
     */
    public AppRequestBuilder<TranscodeType> overrideSize(int size) {
        return (AppRequestBuilder)super.override(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder)super.override(width, height);
    }

    /**
     * Despite the parameter name, Glide reads the int as a drawable resource id shown while
     * loading.
     */
    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int size) {
        return (AppRequestBuilder)super.placeholder(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (AppRequestBuilder)super.placeholder(drawable);
    }
    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder)super.priority(priority);
    }

    /**
     * The type parameter Y ties the value to the Option's type, so a mismatched value fails to
     * compile. The value is stored on this request only.
     */
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y y) {
        return (AppRequestBuilder)super.set(option, y);
    }
}
