/*
 * Loads the native isTurboJpeg library once, when the class is first initialized, and records
 * whether the load succeeded. isLoaded returns that flag, which stays false after any load
 * failure.
 */
package com.torsavia.compressor;

class TurboJpegLoader {

  private static boolean loaded;

  static{
    loadNativeLibrary();
  }

  private static void loadNativeLibrary() {
    long startNs = System.currentTimeMillis();
    try {
      System.loadLibrary("isTurboJpeg");
      loaded = true;
    } catch(Throwable e) {
      e.printStackTrace();
      loaded = false;
    }
    long elapsedNs = System.currentTimeMillis() - startNs;
    CompressorLog.logInfo("TJLoader", "initialize: " + elapsedNs);
  }

  public static boolean isLoaded() {
    return loaded;
  }
}
