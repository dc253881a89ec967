package com.jalralin.instashot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.WindowManager;

/**
 * Switches of the app that depend on the build and the device.
 */
public class FeatureToggle {
    /** Free space, in MB, that editing and saving need. */
    private static final float REQUIRED_SPACE_MB = 100f;

    /** Whether this is a debuggable build, which turns on the diagnostic features. */
    public static boolean isEnabled() {
        return isEnabled(InstashotApplication.getAppContext());
    }

    public static boolean isEnabled(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Devices older than Android 7 decode and render in software. */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /** The emulator has no hardware codec to rely on. */
    public static boolean isSoftwareForced() {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isHardwareDecodeEnabled() {
        return !isSoftwareForced() && !isLegacyDevice();
    }

    public static boolean useHardwareDecoder() {
        return isHardwareDecodeEnabled();
    }

    /** Clip borders are drawn only in debuggable builds. */
    public static boolean showBorder() {
        return isEnabled();
    }

    /** A line added to shared diagnostics: the device and system. */
    public static String getShareNote() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public static float getRequiredSpace() {
        return REQUIRED_SPACE_MB;
    }

    /** Whether window coordinates of the screen start below the status bar's height (a window that is not full screen). */
    public static boolean hasStatusBarInset(Context context) {
        return context instanceof Activity
                && (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }
}
