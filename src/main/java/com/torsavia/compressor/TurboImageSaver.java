/*
 * Writes a JPEG through the native encoder in TJCompressor, first converting the bitmap to
 * ARGB_8888. On Android Q and later it inserts a MediaStore row and hands an open descriptor for
 * it to native code. Otherwise, or if that fails, it deletes the target and encodes directly to
 * the path.
 */
package com.torsavia.compressor;

import strings.StringDecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

class TurboImageSaver extends ImageSaver {

    private final String tag = StringDecoder.decode("", "");

    TurboImageSaver(Context context, int quality) {
        super(context, quality);
    }

    private boolean saveViaDescriptor(Bitmap bitmap, String dstPath) {
        ParcelFileDescriptor parcelFd = null;
        try {
            boolean success = false;
            Uri imageUri = insertImage(context.getContentResolver(), dstPath, false);
            if (imageUri == null) {
                CompressorLog.logInfo(tag, StringDecoder.decode("", "") + dstPath);
                return false;
            }
            parcelFd = context.getContentResolver().openFileDescriptor(imageUri, StringDecoder.decode("", ""));
            if (parcelFd == null) {
                return false;
            }
            // detachFd moves ownership of the raw descriptor out of parcelFd, so the finally block
            // no longer closes it; the int goes to native code.
            int fd = parcelFd.detachFd();
            Bitmap argb8888Bitmap = toArgb8888(bitmap);
            // clearPending runs only when native encoding succeeds.
            if (TJCompressor.compressToFd(argb8888Bitmap, fd, quality)
                    && clearPending(context.getContentResolver(), imageUri)) {
                success = true;
            }
            return success;
        } catch (Throwable ex) {
            ex.printStackTrace();
            CompressorLog.logError(tag, StringDecoder.decode("", "") + dstPath, ex);
            return false;
        } finally {
            FileUtils.closeQuietly(parcelFd);
        }
    }

    private boolean saveViaPath(Bitmap bitmap, String dstPath) {
        // Clears any existing file before native code writes the path.
        FileUtils.deleteFile(dstPath);
        try {
            Bitmap argb8888Bitmap = toArgb8888(bitmap);
            return TJCompressor.compressToPath(argb8888Bitmap, dstPath, quality);
        } catch (Throwable ex) {
            ex.printStackTrace();
            CompressorLog.logError(tag, StringDecoder.decode("", "") + dstPath, ex);
            return false;
        }
    }

    private Bitmap toArgb8888(Bitmap src) {
        // Redraw into an ARGB_8888 copy when the source uses another config
        if (src.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap argb8888Bmp;
            try {
                // If the copy cannot be allocated, the original is returned unchanged.
                argb8888Bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
                return src;
            }
            try {
                Canvas canvas = new Canvas(argb8888Bmp);
                Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
                // A null source rect with a same-size destination copies the whole image pixel for
                // pixel.
                canvas.drawBitmap(src, null, rect, null);
            } catch (Throwable ignore) {
                // A drawing failure is printed, and the new bitmap is still returned.
                ignore.printStackTrace();
            }
            return argb8888Bmp;
        }

        return src;
    }

    @Override
    boolean saveBitmap(Bitmap bitmap, String dstPath) {
        long start = System.currentTimeMillis();
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = saveViaDescriptor(bitmap, dstPath);
        }

        // Pre-Q devices reach this with result still false.
        if (!result) {
            result = saveViaPath(bitmap, dstPath);
        }

        // The elapsed milliseconds include both attempts.
        CompressorLog.logInfo(tag, StringDecoder.decode("", "") + (System.currentTimeMillis() - start));
        return result;
    }
}
