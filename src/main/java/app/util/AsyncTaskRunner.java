package app.util;

/**
 * Delayed tasks on the main thread; see {@link MainThread}.
 */
public class AsyncTaskRunner extends MainThread {

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }
}
