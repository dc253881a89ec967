/*
 * Static info and error methods that each enter and leave a block synchronized on the shared lock,
 * producing no output.
 */
package com.torsavia.compressor;

class Logger {

    static final Object lock = new Object();

    public static void info(String tag, String msg) {

        synchronized (lock) {
        }
    }

    public static void error(String tag, String msg, Throwable e) {

        synchronized (lock) {
        }
    }
}
