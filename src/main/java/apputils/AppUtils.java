package apputils;

import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Locale;

/**
 * Checks of the device and the language the app runs in.
 */
public class AppUtils {

    /**
     * Chinese, Japanese or Korean as the app's language.
     */
    public static boolean isCjkLanguage(Context context) {
        String language = app.util3.AppUtils.getCurrentLocale(context).getLanguage().toLowerCase(Locale.ENGLISH);
        return language.equals("zh") || language.equals("ja") || language.equals("ko");
    }

    /**
     * The device's model stands in the list, matched whole.
     */
    public static boolean containsBlockedDevice(List<String> devices) {
        return matches(devices, Build.MODEL);
    }

    /**
     * The device's model, device or manufacturer name stands in the list, matched whole.
     */
    public static boolean anyBlockedDevice(List<String> devices) {
        return matches(devices, Build.MODEL) || matches(devices, Build.DEVICE) || matches(devices, Build.MANUFACTURER);
    }

    private static boolean matches(List<String> devices, String name) {
        if (devices == null || name == null || name.isEmpty()) {
            return false;
        }
        for (String device : devices) {
            if (name.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }
}
