/*
 * Writes a bitmap as PNG or JPEG with Bitmap.compress, chosen by the png flag. On Q and later it
 * first inserts a media-store row, streams the encoded image into it and marks the row complete.
 * If that route is skipped or fails, it deletes the target path and writes a plain file there.
 * Both routes use the same format and quality.
 */
package com.torsavia.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.OutputStream;

import strings.StringDecoder;

/**
 * 描述：   保存文件到 媒体库
 */
class MediaStoreWriter extends ImageWriter {
    private final String tag = StringDecoder.decode("", "");
    /**
     * Decides both the compress format and the row values passed to insertImage.
     */
    private final boolean png;

    MediaStoreWriter(Context context, int quality, boolean png) {
        super(context, quality);
        this.png = png;
    }

    private boolean saveViaMediaStore(Bitmap sourceBitmap, String filePath) {
        OutputStream os = null;
        boolean complete = false;

        try {
            // For PNG, Bitmap.compress ignores the quality value because the format is lossless.
            Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            Uri imageUri = insertImage(context.getContentResolver(), filePath, png);
            if (imageUri == null) {
                CompressorLog.logInfo(tag, StringDecoder.decode("", "") + filePath);
                return false;
            }

            os = context.getContentResolver().openOutputStream(imageUri);
            boolean success = sourceBitmap.compress(format, quality, os);
            // complete is set only when both encoding and the row update succeed; otherwise
            // writeBitmap tries the file route.
            if (success && markComplete(context.getContentResolver(), imageUri)) {
                complete = true;
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
            CompressorLog.logError(tag, StringDecoder.decode("", "") + filePath, exception);
        } finally {
            // This runs on every exit, including the early return when insert gives null.
            FileUtils.closeQuietly(os);
        }

        return complete;
    }

    private boolean saveToFile(Bitmap sourceBitmap, String filePath) {
        // Fallback route: the old file is removed before a new FileOutputStream is opened on the
        // same path.
        FileUtils.deleteFile(filePath);

        FileOutputStream os = null;
        try {
            Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            os = new FileOutputStream(filePath);

            return sourceBitmap.compress(format, quality, os);
        } catch (Throwable exception) {
            exception.printStackTrace();
            CompressorLog.logError(tag, StringDecoder.decode("", "") + filePath, exception);
            return false;
        } finally {
            FileUtils.closeQuietly(os);
        }
    }

    @Override
    boolean writeBitmap(Bitmap sourceBitmap, String filePath) {
        long startTime = System.currentTimeMillis();
        // The short-circuit limits the media-store route to Q and later; older versions go
        // straight to saveToFile.
        boolean saveSuccess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && saveViaMediaStore(sourceBitmap, filePath);
        if (!saveSuccess) saveSuccess = saveToFile(sourceBitmap, filePath);

        CompressorLog.logInfo(tag, StringDecoder.decode("", "") + (System.currentTimeMillis() - startTime));

        return saveSuccess;
    }

}
