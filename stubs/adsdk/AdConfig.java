// Stand-in for the ad SDK's core (ad service, not rebuilt): holds the context and options that
// AdSdk.init gives, runs work queued by whenReady once AdSdk.start has run, and tells whether a
// full-screen ad is on screen. Until AdSdk.init has run with its options enabled, ads are off.
package adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import adconfig.AdOptions;

public class AdConfig {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Scheduler scheduler = new Scheduler();
    private static final List<Runnable> pending = new ArrayList<>();
    private static Context context;
    private static AdOptions options;
    private static boolean ready;

    static void init(Context appContext, AdOptions adOptions) {
        context = appContext.getApplicationContext();
        options = adOptions;
    }

    static void start() {
        List<Runnable> tasks;
        synchronized (pending) {
            ready = true;
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            handler.post(task);
        }
    }

    public static boolean isDisabled() {
        return options == null || !options.isEnabled();
    }

    public static boolean isAdsDisabled() {
        return isDisabled();
    }

    public static boolean isReady() {
        return ready;
    }

    public static void whenReady(Runnable task) {
        synchronized (pending) {
            if (!ready) {
                pending.add(task);
                return;
            }
        }
        handler.post(task);
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static SharedPreferences getPrefs() {
        return context.getSharedPreferences("adsdk", Context.MODE_PRIVATE);
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    /** Posts the SDK's timeouts on the main thread and records whether a full-screen ad is up. */
    public static class Scheduler {
        private boolean showing;

        public void schedule(Runnable task, long delayMillis) {
            handler.postDelayed(task, delayMillis);
        }

        public void cancel(Runnable task) {
            if (task != null) {
                handler.removeCallbacks(task);
            }
        }

        public void markShown() {
            showing = true;
        }

        public void markClosed() {
            showing = false;
        }

        public boolean isShowing() {
            return showing;
        }
    }
}
