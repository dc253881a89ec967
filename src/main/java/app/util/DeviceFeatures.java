package app.util;

import android.content.Context;

import strings.StringDecoder;

/**
 * System features the device declares.
 */
public class DeviceFeatures {

    public static boolean hasVendorFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(StringDecoder.decode("", ""));
    }
}
