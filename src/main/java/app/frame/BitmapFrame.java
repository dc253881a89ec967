/*
 * Holds a bitmap with its width and height given separately; only the bitmap can be swapped later,
 * so the stored sizes are not updated to match a new one.
 */
package app.frame;

import android.graphics.Bitmap;

public class BitmapFrame {
    private Bitmap bitmap;
    private int width;
    private int height;

    public BitmapFrame(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setBitmap(Bitmap newBitmap) {
        this.bitmap = newBitmap;
    }
}
