/*
 * Glide request manager that hands out AppRequestBuilder instances and keeps its default options
 * as AppRequestOptions. The base asBitmap, asDrawable and load methods all create their builder
 * through as(), which is why their results can be cast here.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Plain options are copied into a fresh AppRequestOptions through apply, so later casts on
        // the stored options hold. Options already of that type are kept as they are.
        if (!(requestOptions instanceof AppRequestOptions)) {
            requestOptions = new AppRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> cls) {
        // Factory for every builder this manager returns; the casts in the methods below depend on
        // it.
        return new AppRequestBuilder<>(this.glide, this, cls, this.context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder)super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder)super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Drawable drawable) {
        return (AppRequestBuilder)super.load(drawable);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Uri uri) {
        return (AppRequestBuilder)super.load(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) { return (AppRequestBuilder)super.load(resourceId); }

    /**
     * Named loadObject instead of overriding load(Object), so callers still get the narrowed
     * builder for arbitrary models.
     */
    public AppRequestBuilder<Drawable> loadObject(Object model) {
        return (AppRequestBuilder)super.load(model);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String str) {
        return (AppRequestBuilder)super.load(str);
    }
}
