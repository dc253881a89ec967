/*
 * Forwards log calls to one static delegate set through setLogger and drops them while none is
 * set. Each method reads the field into a local once, so a concurrent setLogger(null) cannot clear
 * it between the check and the call.
 */
package com.jalralin.instashot.videoengine;

public class LogHelper {

    private static LogDelegate logger;

    public static void debug(String tag, String msg) {
        LogDelegate delegate = logger;
        if (delegate != null) {
            delegate.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        LogDelegate delegate = logger;
        if (delegate != null) {
            delegate.info(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        LogDelegate delegate = logger;
        if (delegate != null) {
            delegate.error(tag, msg);
        }
    }

    public static void setLogger(LogDelegate delegate) {
        logger = delegate;
    }
}
