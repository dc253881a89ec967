/*
 * Decides whether the running device needs special handling. It matches the device's brand and
 * model against fixed names and, depending on the brand, runs one probe. Every probe sits inside a
 * catch-all and reports false on any failure, so a missing class, method or feature never escapes
 * as an exception. The methods share no state and can be called in any order.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

import strings.StringDecoder;

public class DeviceCompat2 {
    private static final String LOG_TAG = StringDecoder.decode("", "");

    private static String getBrand() {
        return TextUtil.toLowerCaseSafe(Build.BRAND);
    }

    private static String getModel() {
        return Build.MODEL;
    }

    /**
     * The brand is compared after passing through TextUtil.toLowerCaseSafe, while models are
     * compared exactly as Build.MODEL reports them. For the first brand group the reflective probe
     * runs first, and the model is checked only when that probe reports false. A brand that
     * matches none of the names yields false without running any probe.
     */
    public static boolean isSpecialDevice(Context context) {
        String model = getModel();
        String brand = getBrand();
        if (StringDecoder.decode("", "").equals(brand) || StringDecoder.decode("", "").equals(brand)) {
            if(checkReflectiveStatic(context)) {
                return true;
            }
            return StringDecoder.decode("", "").equals(model);
        } else if (StringDecoder.decode("", "").equals(brand)) {
            return checkStaticIntFlag() || StringDecoder.decode("", "").equals(model) || StringDecoder.decode("", "").equals(model) || StringDecoder.decode("", "").equals(model);
        } else if (StringDecoder.decode("", "").equals(brand)) {
            return checkReflectiveFlag(context) || StringDecoder.decode("", "").equals(model);
        } else if (StringDecoder.decode("", "").equals(brand)) {
            return hasPackageFeature(context);
        } else {
            return false;
        }
    }

    /**
     * Calls a static method that takes a String key and an int default, passing 0 as the default.
     * The device counts as flagged only when the result is exactly 1.
     */
    public static boolean checkStaticIntFlag() {
        try {
            Class<?> targetClass = Class.forName(StringDecoder.decode("", ""));
            Method getMethod = targetClass.getMethod(StringDecoder.decode("", ""), String.class, int.class);
            int value = (Integer) getMethod.invoke(null, StringDecoder.decode("", ""), 0);
            return value == 1;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public static boolean hasPackageFeature(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.hasSystemFeature(StringDecoder.decode("", ""));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public static boolean checkReflectiveFlag(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> targetClass = classLoader.loadClass(StringDecoder.decode("", ""));
            Method method = targetClass.getMethod(StringDecoder.decode("", ""), int.class);
            // Needs a public no-argument constructor; the method is then called on that instance
            // with the argument 32, and its Boolean result is returned.
            Object instance = targetClass.newInstance();
            return (Boolean) method.invoke(instance, 32);
        } catch (ClassNotFoundException e) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        } catch (NoSuchMethodException e1) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        } catch (Throwable t) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        }

        return false;
    }

    public static boolean checkReflectiveStatic(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> targetClass = classLoader.loadClass(StringDecoder.decode("", ""));
            Method method = targetClass.getMethod(StringDecoder.decode("", ""));
            // static method; the class object is passed as the ignored receiver
            Object result = method.invoke(targetClass);
            // A null result makes this unboxing throw NullPointerException, which the Throwable
            // catch turns into false.
            return (Boolean) result;
        } catch (ClassNotFoundException e1) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        } catch (NoSuchMethodException e2) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        } catch (Throwable t) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        }
        return false;
    }

}
