package debug;

import android.os.StrictMode;

import app.build.BuildFlags;

/**
 * Turns on the strict-mode checks in debug builds, logging disk and network use on the main
 * thread and leaked resources.
 */
public class DebugHelper {

    public static void setup() {
        if (!BuildFlags.debugEnabled) {
            return;
        }
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
