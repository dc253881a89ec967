/*
 * Writes a Bitmap with the platform encoder, as PNG or JPEG according to the png flag. On Android
 * Q and later it first writes into a new MediaStore row. If that fails, or the device is older, it
 * writes straight to the file path. Each attempt reports errors and returns false rather than
 * throwing.
 */
package com.torsavia.compressor;

import strings.StringDecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.OutputStream;

class SdkImageSaver extends ImageSaver {

    private final String tag = StringDecoder.decode("", "");

    private final boolean png;

    SdkImageSaver(Context context, int quality, boolean png) {
        super(context, quality);
        this.png = png;
    }

    private boolean saveViaMediaStore(Bitmap bitmap, String dstPath) {
        OutputStream stream = null;
        try {
            boolean success = false;
            // Bitmap.compress ignores quality for PNG, which is lossless.
            Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            Uri imageUri = insertImage(context.getContentResolver(), dstPath, png);
            if (imageUri == null) {
                CompressorLog.logInfo(tag, StringDecoder.decode("", "") + dstPath);
                return false;
            }
            stream = context.getContentResolver().openOutputStream(imageUri);
            // clearPending runs only after compress succeeds, because && short-circuits.
            if (bitmap.compress(format, quality, stream) && clearPending(context.getContentResolver(), imageUri)) {
                success = true;
            }
            return success;
        } catch (Throwable ex) {
            ex.printStackTrace();
            CompressorLog.logError(tag, StringDecoder.decode("", "") + dstPath, ex);
            return false;
        } finally {
            // Runs on every exit path; stream stays null if the row insert failed, and
            // closeQuietly ignores null.
            FileUtils.closeQuietly(stream);
        }
    }

    private boolean saveToFile(Bitmap bitmap, String dstPath) {
        // Removes any existing file first; the result is ignored, and FileOutputStream would
        // truncate the file anyway.
        FileUtils.deleteFile(dstPath);
        FileOutputStream outputStream = null;
        try {
            Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            outputStream = new FileOutputStream(dstPath);
            return bitmap.compress(format, quality, outputStream);
        } catch (Throwable ex) {
            ex.printStackTrace();
            CompressorLog.logError(tag, StringDecoder.decode("", "") + dstPath, ex);
            return false;
        } finally {
            FileUtils.closeQuietly(outputStream);
        }
    }

    @Override
    boolean saveBitmap(Bitmap bitmap, String dstPath) {

        long start = System.currentTimeMillis();
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = saveViaMediaStore(bitmap, dstPath);
        }

        // Also reached on pre-Q devices, where result is still false.
        if (!result) {
            result = saveToFile(bitmap, dstPath);
        }

        // The elapsed milliseconds cover both attempts.
        CompressorLog.logInfo(tag, StringDecoder.decode("", "") + (System.currentTimeMillis() - start));
        return result;
    }
}
