package app.util;

import android.os.Build;

/**
 * Android version and device tier checks.
 */
public class DeviceCompat {

    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isImageAlphaSupported() {
        return isAtLeastJellyBean();
    }

    public static boolean isNullFrameListenerSafe() {
        return isAtLeastLollipop();
    }

    public static boolean supportsAudioAttributes() {
        return isAtLeastLollipop();
    }

    public static boolean supportsLocaleList() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsVibrationEffect() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsLongVersionCode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Before Android 10 files are reached by path; from 10 on through scoped storage. */
    public static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /** Fewer than four cores or at most 1.8 GHz, the CPU bounds of {@link DeviceCapabilities#isLowEndDevice}. */
    public static boolean isLowEndDevice() {
        return DeviceCapabilities.getCpuCoreCount() < 4
                || DeviceCapabilities.getMaxCpuFreqKhz() <= 1.8 * 1024 * 1024;
    }

    public static boolean isCapableDevice() {
        return !isLowEndDevice();
    }

    public static boolean isHighEndDevice() {
        return !isLowEndDevice();
    }
}
