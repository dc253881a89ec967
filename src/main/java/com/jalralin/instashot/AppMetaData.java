/*
 * Reads boolean flags from the application's manifest meta-data, returning the caller's default
 * whenever the lookup cannot complete.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppMetaData {
    private static ApplicationInfo getApplicationInfo2(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        return context.getPackageManager().getApplicationInfo(packageName, 128);
    }

    public static boolean getMetaBoolean(Context context, String key, boolean defaultValue) {
        try {
            // Any Throwable is caught, including a missing package or an absent metaData bundle,
            // so the caller always gets either the stored value or defaultValue.
            return getApplicationInfo2(context).metaData.getBoolean(key, defaultValue);
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
