/*
 * Static helpers for checks that throw with a caller-given message, for building a device
 * description string, and for finding an annotation type in an array.
 */
package com.jalralin.baseutils.network.retrofit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;

import strings.StringDecoder;

public class RetrofitUtils {

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) throw new NullPointerException(message);
        return obj;
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Joins the app versionName, the OS release and the device name, with a decoded string between
     * each pair. On any Throwable the trace is printed and the text built so far is returned,
     * which may be empty.
     */
    public static String buildDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            sb.append(version);
            sb.append(StringDecoder.decode("", ""));
            sb.append(Build.VERSION.RELEASE);
            sb.append(StringDecoder.decode("", ""));
            sb.append(Build.DEVICE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns true at the first element that is an instance of cls, and false for an empty array.
     */
    static boolean hasAnnotation(Annotation[] annotations, Class<? extends Annotation> cls) {
        for (Annotation a : annotations) {
            if (cls.isInstance(a)) {
                return true;
            }
        }
        return false;
    }
}
