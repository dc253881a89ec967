package app.screen;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the device maker from the build values, for the makers whose notch needs its own check.
 */
public final class RomDetector {

    private RomDetector() {
    }

    public static String getSystemProperty() {
        return Build.MANUFACTURER;
    }

    public static String getBuildProperty() {
        return Build.BRAND;
    }

    /**
     * True when the manufacturer or the brand equals the name, case ignored.
     */
    public static boolean matches(String manufacturer, String brand, String name) {
        return (manufacturer != null && manufacturer.equalsIgnoreCase(name))
                || (brand != null && brand.equalsIgnoreCase(name));
    }

    private static boolean isMaker(String... names) {
        for (String name : names) {
            if (matches(getSystemProperty(), getBuildProperty(), name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTypeOne() {
        return isMaker("huawei", "honor");
    }

    public static boolean isTypeTwo() {
        return isMaker("xiaomi", "redmi");
    }

    public static boolean isTypeThree() {
        return isMaker("samsung");
    }

    public static boolean isTypeFour() {
        return isMaker("oppo", "realme", "oneplus");
    }

    public static boolean isTypeFive() {
        return isMaker("vivo");
    }

    /**
     * Reads a system property through the hidden SystemProperties class; empty when unreadable.
     */
    public static String readSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return TextUtils.isEmpty(value) ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }
}
