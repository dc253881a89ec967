/*
 * Returns the boolean stored in AppPreferences under one fixed key.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.settings.AppPreferences;

public final class NewFeatureUtils {
    public static boolean isNewFeatureShown(Context context) {
        return AppPreferences.getBooleanFlag(context, "New_Feature_115");
    }
}
