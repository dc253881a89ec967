/*
 * Pairs a bitmap with a width and height given by the caller rather than read from the bitmap.
 */
package frame;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap bitmap;
    private int width;
    private int height;

    public Frame(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Replaces only the bitmap; width and height keep their constructor values.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
