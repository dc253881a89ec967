/*
 * Checks whether code is on the main thread and posts, delays or cancels Runnables on it through
 * one shared Handler bound to the main Looper.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static boolean isMainThread()
    {
        // A thread without a Looper gets null from myLooper() and so counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void post(Runnable runnable)
    {
        MainHandlerHolder.handler.post(runnable);
    }

    public static void removeCallbacks(Runnable runnable)
    {
        MainHandlerHolder.handler.removeCallbacks(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis)
    {
        MainHandlerHolder.handler.postDelayed(runnable, delayMillis);
    }

    private static class MainHandlerHolder
    {
        /**
         * The handler is built on first use of the holder class, and the JVM's class
         * initialisation makes that creation happen once.
         */
        private static Handler handler = new Handler(Looper.getMainLooper());
    }
}
