/*
 * Encodes a Bitmap with Bitmap.compress, as PNG or JPEG depending on usePng. compressImpl tries
 * the MediaStore route on Android Q and later. It falls back to writing directly to the file path
 * when that route fails, or on older versions. The elapsed milliseconds are logged.
 */
package com.torsavia.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.OutputStream;

class JavaCompressor extends BaseCompressor {

  private final String tag = "JavaCompressor";
  private final boolean usePng;

  JavaCompressor(Context context, int quality, boolean usePng) {
    super(context, quality);
    this.usePng = usePng;
  }

  @Override boolean compressImpl(Bitmap bitmap, String path) {
    long startNs = System.currentTimeMillis();
    boolean compress = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      compress = compressQ(bitmap, path);
    }
    if (!compress) {
      compress = compressStable(bitmap, path);
    }
    long elapsedNs = System.currentTimeMillis() - startNs;
    CompressorLog.logInfo(tag, "compressImpl, elapsedMs: " + (elapsedNs));
    return compress;
  }

  /**
   * Creates a pending row, streams the encoded bytes into it, and publishes it only if encoding
   * succeeded. A null Uri or any throwable returns false, and the stream is closed in finally.
   */
  private boolean compressQ(Bitmap bitmap, String path) {
    OutputStream os = null;
    try {
      Bitmap.CompressFormat format = usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
      Uri uri = createEntry(context.getContentResolver(), path, usePng);
      if (uri == null) {
        CompressorLog.logInfo(tag, "ContentResolver#insert returned null. " + path);
        return false;
      }
      os = context.getContentResolver().openOutputStream(uri);
      boolean compress = bitmap.compress(format, quality, os);
      if (compress) {
        return publishEntry(context.getContentResolver(), uri);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      CompressorLog.logError(tag, "compressQ failed, path: " + path, e);
    } finally {
      CompressUtils.closeQuietly(os);
    }
    return false;
  }

  /**
   * Deletes any existing file first and ignores the result. Any throwable, such as a missing
   * directory, returns false.
   */
  private boolean compressStable(Bitmap bitmap, String path) {
    FileOutputStream fos = null;
    CompressUtils.deleteFile(path);
    try {
      Bitmap.CompressFormat format = usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
      fos = new FileOutputStream(path);
      return bitmap.compress(format, quality, fos);
    } catch (Throwable e) {
      e.printStackTrace();
      CompressorLog.logError(tag, "compressStable failed, path: " + path, e);
    } finally {
      CompressUtils.closeQuietly(fos);
    }
    return false;
  }

}
