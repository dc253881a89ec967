/*
 * Base for the two image savers and the entry point that picks between them. save sends PNG output
 * to the SDK saver alone. For other output it tries the native saver first and falls back to the
 * SDK saver. The shared helpers let a subclass insert a MediaStore image row for dstPath, write
 * into it, and then update that row through clearPending.
 */
package com.torsavia.compressor;

import strings.StringDecoder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.provider.MediaStore;

import java.time.Duration;
import java.time.ZonedDateTime;

public abstract class ImageSaver {

    final Context context;
    final int quality;

    ImageSaver(Context context, int quality) {
        this.context = context;
        this.quality = quality;
    }

    public static boolean save(Context context,
                               Bitmap bitmap,
                               String dstPath,
                               int quality,
                               boolean isPng) {

        // Non-positive quality becomes 100, and PNG always uses 100; values above 100 pass through
        // unchanged.
        if (isPng || quality <= 0) {
            quality = 100;
        }
        // Built with quality 100 whatever the caller asked, so a JPEG request for 80 that falls
        // back here is written at 100.
        ImageSaver sdKSaver = new SdkImageSaver(context, 100, isPng);
        if (isPng) {
            return sdKSaver.saveBitmap(bitmap, dstPath);
        }

        ImageSaver turboSaver = new TurboImageSaver(context, quality);

        // Short-circuit: the SDK saver runs only when the native saver returns false.
        return turboSaver.saveBitmap(bitmap, dstPath) || sdKSaver.saveBitmap(bitmap, dstPath);
    }

    abstract boolean saveBitmap(Bitmap bitmap, String dstPath);

    Uri insertImage(ContentResolver resolver, String dstPath, boolean isPng) {

        // The finally block keeps beginSection and endSection paired even when insert throws.
        Trace.beginSection(StringDecoder.decode("", ""));

        try {
            ContentValues values = buildContentValues(dstPath, isPng);
            // From Android Q the volume-specific content URI is used, while older releases use the
            // external images URI; insert can return null, which callers treat as failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return resolver.insert(
                        MediaStore.Images.Media.getContentUri(StringDecoder.decode("", "")),
                        values
                );
            } else {
                return resolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                );
            }
        } finally {
            Trace.endSection();
        }
    }

    ContentValues buildContentValues(String dstPath, boolean isPng) {
        final String displayName = isPng ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        final ZonedDateTime currentTime = ZonedDateTime.now();
        Duration datePassValid = Duration.ofHours(24);
        final ContentValues values = new ContentValues();
        values.put(StringDecoder.decode("", ""), 1);
        values.put(StringDecoder.decode("", ""), FileUtils.getFileName(dstPath));
        values.put(StringDecoder.decode("", ""), displayName);
        values.put(StringDecoder.decode("", ""), FileUtils.getRelativePath(dstPath));
        // Two entries get the current epoch second and a third gets it plus datePassValid, e.g.
        // 1,000,000 and 1,086,400.
        values.put(StringDecoder.decode("", ""), currentTime.toEpochSecond());
        values.put(StringDecoder.decode("", ""), currentTime.toEpochSecond());
        values.put(StringDecoder.decode("", ""), currentTime.plus(datePassValid).toEpochSecond());
        return values;
    }

    boolean clearPending(ContentResolver resolver, Uri imageUri) {

        Trace.beginSection(StringDecoder.decode("", ""));

        try {
            ContentValues values = new ContentValues();

            values.put(StringDecoder.decode("", ""), 0);
            values.putNull(StringDecoder.decode("", ""));
            // Success means at least one row changed; a zero count is logged and reported as
            // false.
            int updateResult = resolver.update(imageUri, values, null, null);
            if (updateResult < 1) {
                CompressorLog.logInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            return updateResult >= 1;
        } finally {
            Trace.endSection();
        }
    }
}
