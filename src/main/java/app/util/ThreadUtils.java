/*
 * Sends `Runnable`s either to the main thread, through a single `Handler` bound to the main
 * `Looper`, or to a shared cached thread pool. Each is held in a nested holder class, so it is
 * created on first use during class initialisation. The remaining methods are aliases that
 * delegate to `runOnUiThread` or `post`.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程 工具类
 */
public class ThreadUtils {

    /**
     * @return 是否 主线程
     */
    public static boolean isMainThread() {
        // A thread without a `Looper` has a null `myLooper()`, so it reports false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * The handler is built only when first accessed, through class initialisation, which the JVM
     * runs once.
     */
    private static class MainHandlerHolder {
        private static Handler handler = new Handler(Looper.getMainLooper());
    }

    public static void post(Runnable runnable) {
        MainHandlerHolder.handler.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns; elsewhere it is
        // queued.
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void removeCallbacks(Runnable runnable) {
        MainHandlerHolder.handler.removeCallbacks(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        MainHandlerHolder.handler.postDelayed(runnable, delay);
    }

    /**
     * Runs the task on a shared background thread pool.
     */
    public static void execute(Runnable runnable) {
        BackgroundHolder.executor.execute(runnable);
    }

    private static class BackgroundHolder {
        /**
         * A cached pool starts threads on demand and reuses idle ones.
         */
        private static final java.util.concurrent.ExecutorService executor =
                java.util.concurrent.Executors.newCachedThreadPool();
    }

    // Main-thread and background helpers under the names their callers use.
    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void postToMain(Runnable runnable) {
        // Unlike `runOnMain`, this always queues, even when already on the main thread.
        post(runnable);
    }
}
