package com.jalralin.instashot;

import android.os.Build;

/**
 * Facts of the running app that the storage check and the feedback mail use.
 */
public class AppEnv {

    /** Free space, in MB, that editing and saving need. */
    public static float getRequiredFreeSpace() {
        return FeatureToggle.getRequiredSpace();
    }

    /** The device and system, so feedback mails can be sorted by them. */
    public static String getFeedbackKeywords() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }
}
