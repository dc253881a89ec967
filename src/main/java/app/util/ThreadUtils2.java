package app.util;

/**
 * Main-thread and background helpers under the names their callers use; see {@link ThreadUtils}.
 */
public class ThreadUtils2 extends ThreadUtils {

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void postToMain(Runnable runnable) {
        post(runnable);
    }
}
