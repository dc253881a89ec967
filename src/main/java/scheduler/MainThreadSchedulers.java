/*
 * Supplies the RxJava scheduler bound to the Android main looper, letting RxAndroidPlugins hooks
 * replace it at creation and on each lookup.
 */
package scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

/**
 * Main thread-bound scheduler.
 */
public final class MainThreadSchedulers {
    private static final Scheduler mainScheduler =
            RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
                @Override
                public Scheduler call() {
                    return MainHolder.instance;
                }
            });

    /**
     * A scheduler which executes actions on the Android UI thread.
     */
    public static Scheduler mainThread() { return RxAndroidPlugins.onMainThreadScheduler(mainScheduler);}


    /**
     * Holder class so the Handler-backed scheduler is built only when the init callable first
     * runs.
     */
    private static final class MainHolder {
        static final Scheduler instance = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
