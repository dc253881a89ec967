package transcode;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import app.loader.Options;

import data.buffer.ByteArrayData;

import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.Bitmap}s into byte arrays
 * using {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int, java.io.OutputStream)}.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    /**
     * Compresses {@link Bitmap}s to {@link Bitmap.CompressFormat#JPEG} at 100.
     */
    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * Compresses {@link Bitmap}s with the given {@link android.graphics.Bitmap.CompressFormat} and the given
     * quality. See {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int, java.io.OutputStream)}.
     *
     * @param compressFormat The format to use. See {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat,
     * int, java.io.OutputStream)}.
     * @param quality        An integer between 0 and 100. See {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat,
     * int, java.io.OutputStream)}.
     */
    public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = toTranscode.get();
        bitmap.compress(compressFormat, quality, os);
        toTranscode.recycle();
        return new ByteArrayData(os.toByteArray());
    }
}
