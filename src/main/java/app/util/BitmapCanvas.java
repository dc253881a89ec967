/*
 * Wraps an ARGB_8888 bitmap and a Canvas that draws into it, and passes each draw call straight to
 * that canvas. The constructor allocates the bitmap through ensureBitmap. Allocation retries at
 * half size after each OutOfMemoryError, so the bitmap can be smaller than requested, and callers
 * should read its real size from getBitmap. release detaches the canvas, but it recycles the
 * bitmap only when this instance was built as its owner.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;

public class BitmapCanvas {
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Public and preset to white, fill style, anti-aliased with bitmap filtering. The draw methods
     * take their own Paint argument, so this paint applies only where a caller passes it in.
     */
    public final Paint paint;
    private boolean ownsBitmap;

    public BitmapCanvas(int width, int height) {
        this(width, height, true);
    }

    /**
     * With owsBitmap false, release leaves the bitmap usable for whoever obtained it from
     * getBitmap.
     */
    public BitmapCanvas(int width, int height, boolean owsBitmap) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        ownsBitmap = owsBitmap;

        ensureBitmap(width, height);
    }

    /**
     * Halves both sides after each failure: a 4000x3000 request that fails becomes 2000x1500, then
     * 1000x750, and so on until createBitmap succeeds.
     */
    private Bitmap allocateBitmap(int width, int height) {
        Bitmap newBitmap = null;
        while(newBitmap == null) {
            try {
                newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch(OutOfMemoryError e) {
                e.printStackTrace();

                width /= 2;
                height /= 2;
            }
        }
        return newBitmap;
    }

    private void ensureBitmap(int width, int height) {
        boolean newCreated = false;

        // A bitmap of the wrong size is detached from the canvas before it is recycled, so the
        // canvas is never left holding a recycled bitmap.
        if(bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if(bitmap != null) {
                if(canvas != null) {
                    canvas.setBitmap(null);
                }

                bitmap.recycle();
                bitmap = null;
            }

            newCreated = true;
            bitmap = allocateBitmap(width, height);
        }

        // An existing canvas is pointed at the bitmap only when a new one was just allocated.
        if(canvas == null) {
            canvas = new Canvas(bitmap);
        } else if (newCreated){
            canvas.setBitmap(bitmap);
        }
    }

    public void drawBitmap(Bitmap src, Paint paint) {
        canvas.drawBitmap(src, 0, 0, paint);
    }

    public void drawBitmapWithMatrix(Bitmap src, Paint paint, Matrix matrix) {
        canvas.drawBitmap(src, matrix, paint);
    }

    public void drawColor(int color, PorterDuff.Mode mode) {
        canvas.drawColor(color, mode);
    }

    public void drawPath(Path path, Paint paint) {
        canvas.drawPath(path, paint);
    }

    public void drawScaledPath(Path path, Paint paint, float scaleX, float scaleY) {
        canvas.save();
        canvas.scale(scaleX, scaleY);

        drawPath(path, paint);
        canvas.restore();
    }

    /**
     * The scale is applied before the translate, so offsets are in unscaled path units: with scale
     * 2 and offset 10, a path point at x 5 lands at pixel 30.
     */
    public void drawTransformedPath(Path path, Paint paint, float scaleX, float scaleY, float offsetX, float offsetY) {
        canvas.save();
        canvas.scale(scaleX, scaleY);
        canvas.translate(offsetX, offsetY);

        drawPath(path, paint);
        canvas.restore();
    }

    public void drawRect(RectF rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }

    public void drawRoundRect(RectF rect, float radius, Paint paint) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        if(bitmap != null) {
            if(canvas != null) {
                canvas.setBitmap(null);
            }

            if(ownsBitmap) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
