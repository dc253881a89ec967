/*
 * Returns Glide's request manager for a context or a fragment, cast to AppRequestManager. The cast
 * throws ClassCastException unless Glide is set up to build that type.
 */
package com.jalralin.instashot;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideProvider {

    public static AppRequestManager getContextRequestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager getFragmentRequestManager(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }
}
