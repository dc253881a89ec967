/*
 * Receives debug, info and error log lines by tag for LogHelper.
 */
package com.jalralin.instashot.videoengine;

public interface LogDelegate {
    int debug(String tag, String msg);

    int info(String tag, String msg);

    int error(String tag, String msg);
}
