/*
 * Loads an image file from a path as a downsampled bitmap and then corrects its orientation.
 * loadBitmap calls decodeRotated, which reads the image's rotation, asks decodeSampled for a
 * bitmap decoded with a sample size based on the larger of limit and format, and redraws it onto a
 * new RGB_565 bitmap when a rotation is reported or the width is odd. Any Throwable in this chain
 * is printed and turned into a null result, so callers must handle null.
 */
package app.render2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import app.util.BitmapUtils;
import app.util.FileUtils;

import strings.StringDecoder;

public class BitmapLoader {
    private final String cacheKey = StringDecoder.decode("", "");
    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns the decoded bitmap itself when the rotation is 0 and the width is even; otherwise it
     * draws into a new bitmap, recycles the decoded one and returns the new one.
     */
    private Bitmap decodeRotated(String path, int limit, int format) {
        Uri decodeUri = FileUtils.pathToUri(path);
        int decodeRotation = BitmapUtils.getRotation(context, decodeUri);
        Bitmap result = decodeSampled(path, limit, format);
        if (result == null) return null;

        Matrix decodeMatrix = new Matrix();
        boolean alignDims = false;

        int newWidth = result.getWidth();
        int newHeight = result.getHeight();
        if (decodeRotation != 0) {
            // Only 90 or 270 degree turns swap the output size: a 400x300 decode rotated by 90
            // needs a 300x400 canvas, while 180 keeps 400x300.
            if (decodeRotation % 180 != 0) {
                newWidth = result.getHeight();
                newHeight = result.getWidth();
            }
            decodeMatrix.postRotate(decodeRotation);

            // 旋转后居中
            float[] center = new float[]{result.getWidth() / 2.f, result.getHeight() / 2.f};
            // Rotating about the origin moves the image off the canvas, so the source center is
            // mapped and shifted onto the new center: for 400x300 at 90 degrees, (200,150) maps to
            // (-150,200) and the new center is (150,200), giving a translation of (300,0).
            decodeMatrix.mapPoints(center, center);
            decodeMatrix.postTranslate(newWidth / 2.f - center[0], newHeight / 2.f - center[1]);
            alignDims = true;
        }

        // An odd width is trimmed by one pixel, which forces the redraw path even without
        // rotation; drawing at 0,0 onto the narrower canvas drops the rightmost column, so 301
        // wide becomes 300.
        if (newWidth % 2 != 0) {
            alignDims = true;
            newWidth--;
        }

        if (!alignDims) return result;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // RGB_565 has no alpha channel, so any transparency in the source is lost on this redraw
        // path only.
        Bitmap bmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.setMatrix(decodeMatrix);
        canvas.drawBitmap(result, 0, 0, paint);

        BitmapUtils.recycle(result);
        return bmp;
    }

    /**
     * Decodes in two passes, first bounds only to learn the native size, then pixels with
     * inSampleSize set; on OutOfMemoryError it retries once with the last argument raised from 1
     * to 2, and returns null if that also fails.
     */
    private Bitmap decodeSampled(String path, int limit, int format) {
        Uri decodeUri = FileUtils.pathToUri(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeBitmap(context, decodeUri, options);

        int nativeWidth = options.outWidth;
        int nativeHeight = options.outHeight;
        // The sample size comes from the static helper of the other BitmapLoader class, fed the
        // larger of limit and format plus the native dimensions.
        options.inSampleSize = app.graphic.edit.BitmapLoader.calculateSampleSize(context, Math.max(limit, format), nativeWidth, nativeHeight);

        // Must be reset, because BitmapFactory returns no pixels while inJustDecodeBounds is true.
        options.inJustDecodeBounds = false;
        Bitmap result = null;
        try {
            result = BitmapUtils.decodeBitmapScaled(context, decodeUri, options, 1);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                result = BitmapUtils.decodeBitmapScaled(context, decodeUri, options, 2);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            }
        }
        return result;
    }

    public Bitmap loadBitmap(String path, int limit, int format) {
        try {
            return decodeRotated(path, limit, format);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }


}
