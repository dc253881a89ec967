package com.torsavia.compressor;

class NativeLoader {
    private static boolean loaded;

    static {
        loadLibrary();
    }

    private static void loadLibrary() {
        long startLoad = System.currentTimeMillis();
        try {
            System.loadLibrary(dk.a_2.a("", ""));
            loaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
            loaded = false;
        }
        Logger.info(dk.a_2.a("", ""), dk.a_2.a("", "") + (System.currentTimeMillis() - startLoad));
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
