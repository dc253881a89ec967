/*
 * Encodes a Bitmap to JPEG through TJCompressor at the instance quality. Like JavaCompressor,
 * compressImpl first tries a pending MediaStore entry on Q and later, written through a detached
 * file descriptor. It falls back to encoding directly to the path. Both routes convert the input
 * to ARGB_8888 first.
 */
package com.torsavia.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

class TurboJpegCompressor extends BaseCompressor {

    private final String tag = "TJJpegCompressor";

    TurboJpegCompressor(Context context, int quality) {
        super(context, quality);
    }

    @Override
    boolean compressImpl(Bitmap bitmap, String path) {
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

    private boolean compressQ(Bitmap bitmap, String path) {
        ParcelFileDescriptor pfd = null;
        try {
            // This encoder only produces JPEG, so the entry is always created with usePng false.
            Uri uri = createEntry(context.getContentResolver(), path, false);
            if (uri == null) {
                CompressorLog.logInfo(tag, "ContentResolver#insert returned null. " + path);
                return false;
            }

            pfd = context.getContentResolver().openFileDescriptor(uri, "w");
            if (pfd == null) {
                return false;
            }
            // detachFd moves ownership of the descriptor out of pfd, so closeQuietly in finally no
            // longer closes it. After this line, the int fd is the only handle to the open file.
            int fd = pfd.detachFd();
            boolean compress = TJCompressor.compressToFd(ensureArgb8888(bitmap), fd, quality);
            // The row is published only when encoding succeeded. Otherwise it stays pending until
            // its 24-hour expiry.
            if (compress) {
                return publishEntry(context.getContentResolver(), uri);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CompressorLog.logError(tag, "compressQ failed, path: " + path, e);
        } finally {
            CompressUtils.closeQuietly(pfd);
        }

        return false;
    }

    /**
     * Removes any old file before the native encoder writes the path. A throwable returns false,
     * which makes BaseCompressor.compress fall back to JavaCompressor.
     */
    private boolean compressStable(Bitmap bitmap, String path) {
        CompressUtils.deleteFile(path);
        try {
            return TJCompressor.compressToPath(ensureArgb8888(bitmap), path, quality);
        } catch (Throwable e) {
            e.printStackTrace();
            CompressorLog.logError(tag, "compressStable failed, path: " + path, e);
        }
        return false;
    }

    /**
     * Converts the bitmap to ARGB_8888 before it is passed to TJ
     * @param bitmap input bitmap
     * @return ARGB_8888 bitmap
     */
    private Bitmap ensureArgb8888(Bitmap bitmap) {
        // Any other config, including null, is redrawn into a new ARGB_8888 bitmap of the same
        // size. If createBitmap throws, the original is returned. If drawing throws, the new,
        // possibly incomplete bitmap is returned.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap argb8888Bitmap = bitmap;
            try {
                argb8888Bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(argb8888Bitmap);
                // A null source rect draws the whole bitmap into a destination of equal size, so
                // the pixels map one to one.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return argb8888Bitmap;
        }
        return bitmap;
    }

}
