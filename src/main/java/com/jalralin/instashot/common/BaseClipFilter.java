/*
 * Filter base whose match ignores the item and returns only NewFeatureUtils' shown flag for the
 * context given at construction.
 */
package com.jalralin.instashot.common;

import android.content.Context;

public abstract class BaseClipFilter implements ClipFilter {
    private final Context context;

    public BaseClipFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean matchesItem(Object item) {
        return NewFeatureUtils.isNewFeatureShown(context);
    }
}
