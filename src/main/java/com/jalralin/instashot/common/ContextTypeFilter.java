/*
 * Matches every item or none, depending only on ItemFilter.isAvailable for the stored context; the
 * item itself is never examined.
 */
package com.jalralin.instashot.common;

import android.content.Context;

public abstract class ContextTypeFilter implements ItemFilter {
    private final Context context;

    public ContextTypeFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean matches(Object item) {
        return ItemFilter.isAvailable(context);
    }
}
