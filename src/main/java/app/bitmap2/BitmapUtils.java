/*
 * Turns a bitmap into a new bitmap of a fixed size. centerCropBitmap builds one Matrix that moves
 * the source centre onto the target centre, rotates about that point, and then scales so the
 * rotated image covers the target. drawScaled paints through that matrix with the shared Paint,
 * and anything outside the target is cut off.
 */
package app.bitmap2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {
    /**
     * Shared by every draw; bitmap filtering smooths scaled pixels.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private static void drawScaled(Bitmap source, Bitmap target, Matrix matrix) {
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(source, matrix, paint);
        releaseCanvas(canvas);
    }

    public static Bitmap centerCropBitmap(Bitmap source, int width, int height, int rotation) {
        if (source.getWidth() == width &&
                source.getHeight() == height) {
            return source;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, getConfigOrDefault(source));
            float srcWidth = (float) source.getWidth();
            float srcHeight = (float) source.getHeight();
            Matrix matrix = new Matrix();
            matrix.postTranslate((float) bitmap.getWidth() / 2.0F - srcWidth / 2.0F,
                    (float) bitmap.getHeight() / 2.0F - srcHeight / 2.0F);
            float rotatedWidth = srcWidth;
            float rotatedHeight = srcHeight;
            // A quarter turn swaps the sides, so the cover scale must use the rotated size.
            if (rotation % 180 != 0) {
                rotatedWidth = (float) source.getHeight();
                rotatedHeight = (float) source.getWidth();
            }
            matrix.postRotate((float) rotation, (float) bitmap.getWidth() / 2.0F, (float) bitmap.getHeight() / 2.0F);
            // The larger ratio makes the image cover the target. For example, 400x200 into 100x100
            // gives scale 0.5, which draws 200x100 and crops 50 pixels from each side.
            float scale = Math.max((float) width / rotatedWidth, (float) height / rotatedHeight);
            matrix.postScale(scale, scale, (float) bitmap.getWidth() / 2.0F,
                    (float) bitmap.getHeight() / 2.0F);
            drawScaled(source, bitmap, matrix);
            return bitmap;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    private static void releaseCanvas(Canvas canvas) {
        // Detaches the target bitmap so the canvas keeps no reference to it.
        canvas.setBitmap(null);
    }

    private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        // When the source reports no config, falls back to RGB_565, which has no alpha channel.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.RGB_565;
    }

}
