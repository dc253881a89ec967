package com.jalralin.instashot;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideUtils {

    public static GlideRequests getGlide(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests getGlideForFragment(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

}
