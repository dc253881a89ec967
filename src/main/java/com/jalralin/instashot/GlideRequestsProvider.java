/*
 * Returns Glide's request manager for a context, cast to AppRequestManager, which holds only when
 * Glide produces that subclass.
 */
package com.jalralin.instashot;

import android.content.Context;

public final class GlideRequestsProvider {
    public static AppRequestManager getGlideRequests(Context context) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(context);
    }
}
