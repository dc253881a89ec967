/*
 * Loads the native compression library once, when the class initializes, and records whether that
 * worked so TJCompressor can check it.
 */
package com.torsavia.compressor;

import strings.StringDecoder;

class NativeLoader {
    private static boolean loaded;

    static {
        loadLibrary();
    }

    private static void loadLibrary() {
        long startLoad = System.currentTimeMillis();
        try {
            System.loadLibrary(StringDecoder.decode("", ""));
            loaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
            loaded = false;
        }
        CompressorLog.logInfo(StringDecoder.decode("", ""), StringDecoder.decode("", "") + (System.currentTimeMillis() - startLoad));
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
