/*
 * Reads a boolean from the application's manifest metadata by looking up the app's own package
 * info. It returns the caller's default when the lookup fails.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils
{
  private static ApplicationInfo getAppInfo(Context context)
    throws PackageManager.NameNotFoundException
  {
    String packageName = context.getPackageName();
    return context.getPackageManager().getApplicationInfo(packageName, 128);
  }
  
  public static boolean getBooleanMetaData(Context context, String key, boolean defaultValue)
  {
    try
    {
      return getAppInfo(context).metaData.getBoolean(key, defaultValue);
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
    }
    // Any throwable, such as a missing metadata bundle, ends up here and gives the default.
    return defaultValue;
  }
}
