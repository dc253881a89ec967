/*
 * Writes a Bitmap to an image file. The static compress method picks the encoder, and the class
 * also holds the MediaStore helpers that the subclasses share. PNG goes straight to
 * JavaCompressor. JPEG is tried with TurboJpegCompressor first, and JavaCompressor runs only when
 * that returns false. On Android Q and later, subclasses call createEntry to insert a pending
 * MediaStore row, then write the bytes, then call publishEntry to make the row visible.
 */
package com.torsavia.compressor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.time.Duration;
import java.time.ZonedDateTime;

public abstract class BaseCompressor {

    final Context context;
    final int quality;

    BaseCompressor(Context context, int quality) {
        this.context = context;
        this.quality = quality;
    }

    /**
     * Compresses the bitmap into outputFileName. PNG always uses quality 100;
     * JPEG is tried with TurboJpeg first and falls back to the Java compressor.
     */
    public static boolean compress(Context context, Bitmap bitmap, String outputFileName, int quality,
            boolean usePng) {
        // Only the TurboJpeg path reads this value. A quality of 0 or below becomes 100, so -5 is
        // encoded at 100.
        if (usePng || quality <= 0) {
            quality = 100;
        }
        // The Java compressor always gets quality 100, so a JPEG fallback does not use the
        // caller's quality.
        final BaseCompressor javaZip = new JavaCompressor(context, 100, usePng);
        if (usePng) {
            return javaZip.compressImpl(bitmap, outputFileName);
        }
        final BaseCompressor tjZip = new TurboJpegCompressor(context, quality);
        // The || short-circuits, so the Java compressor runs only when TurboJpeg reports failure,
        // and it writes the same path again.
        return tjZip.compressImpl(bitmap, outputFileName) || javaZip.compressImpl(bitmap, outputFileName);
    }

    abstract boolean compressImpl(Bitmap bitmap, String outputFileName);

    /**
     * Inserts a row for outputFileName on the primary external volume and returns the resolver's
     * Uri. Callers treat a null Uri as failure.
     */
    Uri createEntry(ContentResolver resolver, String outputFileName, boolean usePng) {
        Trace.beginSection("BitmapCompressor_createEntry");
        try {
            ContentValues contentValues = buildEntryValues(outputFileName, usePng);
            Uri contentUri;
            // VOLUME_EXTERNAL_PRIMARY only exists from Android Q, so older versions use the legacy
            // external Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            return resolver.insert(contentUri, contentValues);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * IS_PENDING=1 hides the row from other apps while it is being written. DATE_EXPIRES is 24
     * hours ahead so that a row never published can be cleaned up.
     */
    ContentValues buildEntryValues(String outputFileName, boolean usePng) {
        String mime = usePng ? "image/png" : "image/jpeg";
        ZonedDateTime now = ZonedDateTime.now();
        Duration duration = Duration.ofHours(24L);
        ContentValues values = new ContentValues();
        values.put(Images.Media.IS_PENDING, 1);
        values.put(Images.Media.DISPLAY_NAME, CompressUtils.getFileName(outputFileName));
        values.put(Images.Media.MIME_TYPE, mime);
        values.put(Images.Media.RELATIVE_PATH, CompressUtils.getRelativePath(outputFileName));
        values.put(Images.Media.DATE_ADDED, now.toEpochSecond());
        values.put(Images.Media.DATE_MODIFIED, now.toEpochSecond());
        values.put(Images.Media.DATE_EXPIRES, now.plus(duration).toEpochSecond());
        return values;
    }

    /**
     * Clears the pending flag and the expiry so the image becomes visible and is kept. Returns
     * true only if at least one row was updated.
     */
    boolean publishEntry(ContentResolver resolver, Uri uri) {
        Trace.beginSection("BitmapCompressor_publishEntry");
        try {
            final ContentValues values = new ContentValues();
            values.put(Images.Media.IS_PENDING, 0);
            values.putNull(Images.Media.DATE_EXPIRES);
            int numberOfRowsUpdated = resolver.update(uri, values, null, null);
            if (numberOfRowsUpdated < 1) {
                CompressorLog.logInfo("BitmapCompressor", "Failed to publish entry. "
                        + "ContentResolver#update reported no rows updated.");
            }
            return numberOfRowsUpdated >= 1;
        } finally {
            Trace.endSection();
        }
    }

}
