/*
 * Checks each listed property through reflection on the hidden SystemProperties class and stops at
 * the first non-empty one, so a single set property makes the build count as a vendor ROM.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells a vendor ROM (MIUI, EMUI, ColorOS, Funtouch OS) from a stock Android build by its system properties.
 */
public class RomChecker {
    private static final String[] VENDOR_PROPERTIES = {
            "ro.miui.ui.version.name",
            "ro.build.version.emui",
            "ro.build.version.opporom",
            "ro.vivo.os.version"
    };

    public static boolean isCustomRom(Context context) {
        for (String key : VENDOR_PROPERTIES) {
            if (!TextUtils.isEmpty(getSystemProperty(key))) {
                return true;
            }
        }
        return false;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable t) {
            // Any failure, such as the class or method not being found, yields null, which
            // isCustomRom treats as an unset property.
            return null;
        }
    }
}
