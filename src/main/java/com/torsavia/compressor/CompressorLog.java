/*
 * Forwards compressor log messages to an optional static CompressLogger and drops them when none
 * is set. Each call reads the field while holding the lock.
 */
package com.torsavia.compressor;

import logging.CompressLogger;

class CompressorLog {

  static final Object lock = new Object();
  static CompressLogger logger = null;

  public static void logInfo(String tag, String message) {
    synchronized (lock) {
      final CompressLogger logger = CompressorLog.logger;
      if (logger != null) {
        logger.info(tag, message);
      }
    }
  }

  public static void logError(String tag, String message, Throwable tr) {
    synchronized (lock) {
      final CompressLogger logger = CompressorLog.logger;
      if (logger != null) {
        logger.error(tag, message, tr);
      }
    }
  }

}
