/*
 * Holds small helpers: annotation lookup by type, precondition checks that throw, and a user agent
 * string built from the app version, Android release and device name.
 */
package com.jalralin.baseutils.network.retrofit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.util.Objects;

public class Utils {
  /**
   * Returns true if any annotation is an instance of type, subclasses included; an empty array
   * gives false.
   */
  static boolean hasAnnotation(Annotation[] annotations, Class<? extends Annotation> type) {
    for (Annotation annotation : annotations) {
      if (type.isInstance(annotation)) {
        return true;
      }
    }
    return false;
  }

  public static void checkState(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }

  public static <T> T checkNotNull(T t, String message) {
    return Objects.requireNonNull(t, message);
  }

  /**
   * Gives text such as "1.2/13/devicename"; if the package lookup throws, the string returned is
   * empty.
   */
  public static String getUserAgent(Context context) {
    StringBuilder ua = new StringBuilder();
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
      ua.append(pInfo.versionName)
          .append("/")
          .append(Build.VERSION.RELEASE)
          .append("/")
          .append(Build.DEVICE);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return ua.toString();
  }

}
