package debug;

import android.util.Log;

import app.build.BuildFlags;

/**
 * Logs an object's state in debug builds only.
 */
public class DebugLogger {

    public static void log(String tag, Object item) {
        if (BuildFlags.debugEnabled) {
            Log.d(tag, String.valueOf(item));
        }
    }
}
