/*
 * Saves a bitmap as a JPEG through TJCompressor, after converting it to ARGB_8888. On Android Q
 * and later it first inserts a media-store row with the shared ImageWriter helpers. It then opens
 * a file descriptor on that row, passes the raw descriptor to the native encoder and marks the row
 * complete. If that route is skipped or fails, it deletes the target path and encodes straight to
 * it. Both routes use the quality given at construction.
 */
package com.torsavia.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import strings.StringDecoder;

/**
 * 描述：通过 FileDescriptor 写文件
 */
class FileDescriptorWriter extends ImageWriter {
    private final String tag = StringDecoder.decode("", "");

    FileDescriptorWriter(Context context, int quality) {
        super(context, quality);
    }

    private boolean saveViaDescriptor(Bitmap sourceBitmap, String filePath) {
        ParcelFileDescriptor pfd = null;
        boolean complete = false;

        try {
            Uri imageUri = insertImage(context.getContentResolver(), filePath, false);
            if (imageUri == null) {
                CompressorLog.logInfo(tag, StringDecoder.decode("", "") + filePath);
                return false;
            }

            pfd = context.getContentResolver().openFileDescriptor(imageUri, StringDecoder.decode("", ""));
            if (pfd == null) {
                return false;
            }

            // After detachFd, closing pfd no longer closes the returned descriptor, so the
            // closeQuietly in finally leaves this fd to whoever receives it.
            int fd = pfd.detachFd();
            boolean success = TJCompressor.compressToFd(toArgb8888(sourceBitmap), fd, quality);
            // The save counts only when both the encoding and the completion update succeed;
            // otherwise complete stays false and writeBitmap falls back to the path route.
            if (success && markComplete(context.getContentResolver(), imageUri)) {
                complete = true;
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
            CompressorLog.logError(tag, StringDecoder.decode("", "") + filePath, exception);
        } finally {
            FileUtils.closeQuietly(pfd);
        }

        return complete;
    }

    private boolean saveViaPath(Bitmap sourceBitmap, String filePath) {
        // Fallback route: the target path is cleared before the encoder writes a new file there.
        FileUtils.deleteFile(filePath);

        try {
            return TJCompressor.compressToPath(toArgb8888(sourceBitmap), filePath, quality);
        } catch (Throwable exception) {
            exception.printStackTrace();
            CompressorLog.logError(tag, StringDecoder.decode("", "") + filePath, exception);
            return false;
        }
    }

    /**
     * 转换为 ARGB_8888 格式
     */
    private Bitmap toArgb8888(Bitmap sourceBitmap) {
        Bitmap bitmap = sourceBitmap;

        //新格式
        if (sourceBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            try {
                bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                canvas.drawBitmap(sourceBitmap, null, rect, null);
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    boolean writeBitmap(Bitmap sourceBitmap, String filePath) {
        long startTime = System.currentTimeMillis();
        // The && short-circuits, so saveViaDescriptor runs only on API 29 (Q) and above; below
        // that saveSuccess starts false and only the path route runs.
        boolean saveSuccess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && saveViaDescriptor(sourceBitmap, filePath);
        if (!saveSuccess) saveSuccess = saveViaPath(sourceBitmap, filePath);

        // The logged time in milliseconds covers both attempts together.
        CompressorLog.logInfo(tag, StringDecoder.decode("", "") + (System.currentTimeMillis() - startTime));

        return saveSuccess;
    }

}
