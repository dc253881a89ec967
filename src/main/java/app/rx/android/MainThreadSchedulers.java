package app.rx.android;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

/**
 * Android main thread schedulers
 */
public final class MainThreadSchedulers {
    /**
     * The lazy wrapper lets RxAndroidPlugins supply a replacement scheduler before the default one is
     * ever built.
     */
    private static final Scheduler mainThreadScheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() {
            // Reading the holder field is what triggers creation of the default scheduler.
            return SchedulerHolder.instance;
        }
    });

    /**
     * Application main thread scheduler
     *
     * @return main thread scheduler
     */
    public static Scheduler get() {
        // Returns whatever RxAndroidPlugins resolves for the lazy value, so a plugin override takes
        // precedence over the holder's instance.
        return RxAndroidPlugins.onMainThreadScheduler(mainThreadScheduler);
    }

    /**
     * Holder class idiom: the Handler and scheduler are created only on first access, and class
     * initialization makes that thread-safe.
     */
    private static final class SchedulerHolder {
        static final Scheduler instance = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
