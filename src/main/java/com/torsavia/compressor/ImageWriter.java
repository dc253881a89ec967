/*
 * Chooses how a bitmap is saved and holds the media-store steps its subclasses share. compress
 * clamps the quality and sends PNG only to MediaStoreWriter; for JPEG it tries
 * FileDescriptorWriter first and falls back to MediaStoreWriter. Subclasses keep the context and
 * quality set at construction. Before writing, they call insertImage, which builds the row values.
 * After a successful write, they call markComplete to update that same row.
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

import java.time.Duration;
import java.time.ZonedDateTime;

import strings.StringDecoder;

public abstract class ImageWriter {

    /**
     * 保存图片模式选择
     *
     * @param context         上下文
     * @param sourceBitmap    原图
     * @param filePath        保存后的文件路径
     * @param quality         转换质量
     * @param png             是否保存为 png
     * @return                是否成功
     */
    public static boolean compress(Context context, Bitmap sourceBitmap, String filePath,
                                   int quality, boolean png) {
        // PNG 或无效质量时使用 100
        if (png) quality = 100;
        else if (quality <= 0) quality = 100;

        // PNG 只通过 MediaStoreWriter 保存
        ImageWriter imageWriter = new MediaStoreWriter(context, 100, png);
        // Example: with png true, a quality of 75 becomes 100; for JPEG, 0 or -5 becomes 100 and
        // 80 stays 80. The MediaStoreWriter built above always gets 100. PNG returns here without
        // the TJ encoder, and for JPEG the || runs MediaStoreWriter only when FileDescriptorWriter
        // returns false.
        if (png) {
            return imageWriter.writeBitmap(sourceBitmap, filePath);
        }

        // 优先使用 TJ 压缩，失败后回退到 MediaStoreWriter
        return new FileDescriptorWriter(context, quality).writeBitmap(sourceBitmap, filePath)
                || imageWriter.writeBitmap(sourceBitmap, filePath);
    }

    /**
     * context supplies the ContentResolver for the media-store calls; quality is passed unchanged
     * to the encoder.
     */
    final Context context;
    final int quality;

    ImageWriter(Context context, int quality) {
        this.context = context;
        this.quality = quality;
    }

    /**
     * 写入图片
     *
     * @param sourceBitmap  原图片对象
     * @param filePath      保存后的文件路径
     */
    abstract boolean writeBitmap(Bitmap sourceBitmap, String filePath);

    /**
     * 插入图片
     */
    Uri insertImage(ContentResolver contentResolver, String filePath, boolean png) {
        // The finally block makes endSection run even when insert throws, so the begin and end
        // trace calls stay paired.
        Trace.beginSection(StringDecoder.decode("", ""));

        try {
            ContentValues valuesToAll = buildContentValues(filePath, png);

            // On Q and later the collection comes from getContentUri for a named volume; earlier
            // versions use the external images URI. insert can return null, which both subclasses
            // treat as failure.
            Uri relativeCollection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Images.Media.getContentUri(StringDecoder.decode("", ""))
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return contentResolver.insert(relativeCollection, valuesToAll);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * 构建 ContentValues 对象
     */
    ContentValues buildContentValues(String filePath, boolean png) {
        String formatValue = png ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        // A single timestamp feeds all three time values so they agree; the last is 24 hours
        // later, e.g. epoch second 1000 gives 87400.
        ZonedDateTime nowTime = ZonedDateTime.now();
        Duration anDay = java.time.Duration.ofHours(24);

        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode("", ""), 1);
        // The display name and the relative path are both taken from filePath through FileUtils.
        values.put(StringDecoder.decode("", ""), FileUtils.getFileName(filePath));
        values.put(StringDecoder.decode("", ""), formatValue);
        values.put(StringDecoder.decode("", ""), FileUtils.getRelativePath(filePath));
        values.put(StringDecoder.decode("", ""), nowTime.toEpochSecond());
        values.put(StringDecoder.decode("", ""), nowTime.toEpochSecond());
        values.put(StringDecoder.decode("", ""), nowTime.plus(anDay).toEpochSecond());

        return values;
    }

    /**
     * 标记完成
     */
    boolean markComplete(ContentResolver resolver, Uri imageUri) {
        Trace.beginSection(StringDecoder.decode("", ""));

        try {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode("", ""), 0);
            values.putNull(StringDecoder.decode("", ""));
            // update returns the number of rows changed; zero means nothing was updated, which is
            // logged and reported as false.
            int imageCount = resolver.update(imageUri, values, null, null);
            if (imageCount < 1) {
                CompressorLog.logInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }

            return imageCount >= 1;
        } finally {
            Trace.endSection();
        }
    }

}
