/*
 * Application class that sets RxJava purge properties when the class loads, keeps the application
 * context in a static field, and runs startup work in onCreate. After initializing its startup
 * helpers, onCreate compares the current time with saved timestamps. It uses intervals read from
 * settings to decide which stored counters to reset, and it records a new timestamp.
 */
package com.jalralin.instashot;

import android.content.Context;

import me.weishu.reflection.Reflection;

import appbase.BaseApplication;
import app.bitmap.BitmapSaver;
import app.image.GlLog;
import app.ui3.PrefsHelper;
import app.ui3.PrefsSettings;
import utils.StartupTracer;

import com.jalralin.startup.StartupInitializer;
import com.torsavia.slideshow.application.AppBootstrap;

public class InstashotApplication extends BaseApplication {
    private static Context appContext;

    static {
        // Set in a static block so the values exist before any RxJava scheduler reads them. 3600
        // seconds means one hour between purges.
        try {
            System.setProperty("rx2.purge-enabled", "true");
            System.setProperty("rx2.purge-period-seconds", "3600");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps the application context of the first non-null context given; later calls do nothing.
     * onCreate assigns the field directly.
     */
    public static void initAppContext(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        StartupTracer.begin("Cold Start");
        Reflection.unseal(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StartupTracer.begin("StartupInitializer");
        BitmapSaver.setContext(appContext = getApplicationContext());
        StartupInitializer.initialize(this);
        StartupTracer.end("InstashotApplication", "StartupInitializer");
        AppBootstrap.initApp(this);
        long dayTimestamp = PrefsSettings.getDayTimestamp();
        long longSettingOne = PrefsHelper.getLongSettingOne();
        GlLog.logMessage("rateDiffDuration:" + dayTimestamp);
        // Example: a saved time of 1,000, an interval of 86,400,000 and a current time of
        // 90,000,000 give a gap of 89,999,000. That exceeds the interval, so two counters reset.
        if (System.currentTimeMillis() - longSettingOne > dayTimestamp) {
            PrefsHelper.setIntSettingTwo(0);
            PrefsHelper.setIntSettingSix(0);
            GlLog.logMessage("rateDiffDuration reset");
        }
        // A saved time of zero means there is no earlier record, so the flag is set to true.
        if (longSettingOne == 0) {
            PrefsHelper.setBoolSettingTwo(true);
        } else {
            PrefsHelper.setBoolSettingTwo(false);
        }
        // The old value is read before the write on the next line replaces it, so the comparison
        // below uses the previous launch time.
        long longSettingTwo = PrefsHelper.getLongSettingTwo();
        long currentTimeMillis = System.currentTimeMillis();
        PrefsHelper.setLongSettingTwo(currentTimeMillis);
        long twoDayTimestamp = PrefsSettings.getTwoDayTimestamp();
        GlLog.logMessage("videoSatisfieldDiffDurationDiffDuration:" + twoDayTimestamp);
        if (longSettingTwo == 0 || currentTimeMillis - longSettingTwo > twoDayTimestamp) {
            PrefsHelper.setLongSettingThree(currentTimeMillis);
            PrefsHelper.setIntSettingThree(0);
        }
        // three days in milliseconds
        if (currentTimeMillis - longSettingOne >= 259200000) {
            PrefsHelper.setIntSettingOne(0);
        }
        PrefsHelper.setIntSettingFour(0);
    }

}
