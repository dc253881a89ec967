package device;

import android.os.Build;

/**
 * Device brand checks.
 */
public class DeviceInfo {

    /**
     * True on Huawei and Honor devices, whose WebView also keeps its data under a second
     * directory prefix.
     */
    public static boolean usesSuffix() {
        String brand = Build.BRAND.toLowerCase();
        return brand.contains("huawei") || brand.contains("honor");
    }
}
