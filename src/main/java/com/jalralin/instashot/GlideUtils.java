/*
 * Wraps Glide.with for a context or a fragment and casts the result to AppRequestManager, a cast
 * that throws unless Glide is set up to return that type.
 */
package com.jalralin.instashot;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideUtils {

    public static AppRequestManager getGlide(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager getGlideForFragment(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }

}
