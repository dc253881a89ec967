package app.util4;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import appcore.CoreManager;

/**
 * Follows the app's started activities, so ads are shown only while the app is in the foreground;
 * coming back to the foreground lets a waiting full-screen ad go on.
 */
public class Initializer implements Application.ActivityLifecycleCallbacks {

    private static final Initializer INSTANCE = new Initializer();
    private static boolean registered;
    private int startedCount;

    public static void start(Application app) {
        if (registered) return;
        registered = true;
        app.registerActivityLifecycleCallbacks(INSTANCE);
    }

    /**
     * True while at least one activity of the app is started.
     */
    public static boolean isActive() {
        return INSTANCE.startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            CoreManager.trimCache(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
