/*
 * Loads four native player libraries once, when the class initializes, and records in a flag
 * whether every load succeeded; isLoaded reads that flag.
 */
package com.jalralin.instashot.player;

import app.util.Logger;

public class NativeLibLoader {
    static boolean loaded;

    static {
        loaded = false;
        // Libraries load in this order; the first failure skips the rest and leaves loaded false.
        try {
            System.loadLibrary("isffmpeg");
            System.loadLibrary("issdl");
            System.loadLibrary("isplayer");
            System.loadLibrary("isvideoengine");
            loaded = true;
        } catch (Throwable th) {
            Logger.error("LibLoader", "loadLibrariesOnce: " + th);
            th.printStackTrace();
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    // Calling this triggers the static initializer that loads the native libraries.
    public static void preload() {
    }
}
