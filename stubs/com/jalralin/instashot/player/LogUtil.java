// Stand-in for the native video engine's log bridge (not rebuilt): keeps the callback the app
// hands it and passes the engine's log lines to it.
package com.jalralin.instashot.player;

public class LogUtil {
    private static LogCallback callback;

    public interface LogCallback {
        void log(String tag, String message);
    }

    public static void setCallback(LogCallback logCallback) {
        callback = logCallback;
    }

    public static void log(String tag, String message) {
        LogCallback c = callback;
        if (c != null) {
            c.log(tag, message);
        }
    }
}
