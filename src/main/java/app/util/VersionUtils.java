package app.util;

import android.os.Build;

import app.billing.PurchaseManager;

/**
 * Android version checks (see {@link DeviceCompat}) and the pro state.
 */
public class VersionUtils extends DeviceCompat {

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isScopedStorage() {
        return !isLegacyStorage();
    }

    public static boolean isProVersion() {
        return PurchaseManager.isPro();
    }
}
