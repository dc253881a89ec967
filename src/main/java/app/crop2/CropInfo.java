/*
 * Holds a crop rectangle in normalized coordinates, where 0 to 1 spans the full width or height,
 * together with a crop ratio. Gson stores the fields under short keys. toRect and toSize turn the
 * rectangle into pixels for a given image size. flipHorizontal and rotate90 change it in place by
 * mapping it through an Android Matrix that pivots on the center (0.5, 0.5). equals and isCropped
 * compare bounds with a 0.0001 tolerance and ignore the ratio.
 */
package app.crop2;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.Serializable;


import app.geometry.Size2;

public class CropInfo implements Cloneable, Serializable {
    @com.google.gson.annotations.SerializedName("CP_1")
    public float minX = 0;
    @com.google.gson.annotations.SerializedName("CP_2")
    public float minY = 0;
    @com.google.gson.annotations.SerializedName("CP_3")
    public float maxX = 1;
    @com.google.gson.annotations.SerializedName("CP_4")
    public float maxY = 1;
    @com.google.gson.annotations.SerializedName("CP_5")
    public float cropRatio = -1.0f;
    public static final CropInfo DEFAULT = new CropInfo();

    public void copyFrom(CropInfo other) {
        this.minX = other.minX;
        this.minY = other.minY;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
        this.cropRatio = other.cropRatio;
    }

    // Mirrors the normalized crop rect around the vertical center line.
    public void flipHorizontal() {
        RectF src = new RectF(minX, minY, maxX, maxY);
        RectF dst = new RectF();
        Matrix matrix = new Matrix();
        // Scaling x by -1 around 0.5 maps x to 1 - x, and mapRect puts the edges back in order, so
        // minX 0.1 and maxX 0.4 become 0.6 and 0.9.
        matrix.postScale(-1.0f, 1.0f, 0.5f, 0.5f);
        matrix.mapRect(dst, src);

        this.minX = dst.left;
        this.minY = dst.top;
        this.maxX = dst.right;
        this.maxY = dst.bottom;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public float getCropRatio() {
        return cropRatio;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CropInfo)) {
            return false;
        }
        CropInfo cropInfo = (CropInfo) obj;
        return obj instanceof CropInfo
                && Math.abs(cropInfo.minX - this.minX) < 0.0001f
                && Math.abs(cropInfo.minY - this.minY) < 0.0001f
                && Math.abs(cropInfo.maxX - this.maxX) < 0.0001f
                && Math.abs(cropInfo.maxY - this.maxY) < 0.0001f;
    }

    /**
     * Multiplies the crop's normalized aspect by the screen aspect: a crop 0.5 wide and 0.25 tall
     * on a 1080 by 1920 screen gives 2 * 1080 / 1920 = 1.125. A zero-height crop gives Infinity or
     * NaN instead of throwing.
     */
    public float getScaledRatio(int screenWidth, int screenHeight) {
        return (this.maxX - this.minX) / (this.maxY - this.minY) * screenWidth / screenHeight;
    }

    public RectF toRect(int width, int height) {
        // An uncropped rectangle yields null, so callers must handle null.
        if (!isCropped()) {
            return null;
        }
        RectF rectF = new RectF();
        rectF.left = this.minX * width;
        rectF.top = this.minY * height;
        rectF.right = this.maxX * width;
        rectF.bottom = this.maxY * height;
        return rectF;
    }

    /**
     * Rounds each span to the nearest pixel: width 1001 with a span of 0.5 gives 500.5, which
     * rounds to 501.
     */
    public Size2 toSize(int width, int height) {
        return new Size2(
                Math.round(width * (this.maxX - this.minX)),
                Math.round(height * (this.maxY - this.minY))
        );
    }

    public boolean isCropped() {
        return this.minX > 0.0001f
                || this.minY > 0.0001f
                || Math.abs(this.maxX - 1.0f) > 0.0001f
                || Math.abs(this.maxY - 1.0f) > 0.0001f;
    }

    // Rotates the normalized crop rect by 90 degrees about the center and inverts the ratio.
    public void rotate90() {
        RectF src = new RectF(minX, minY, maxX, maxY);
        RectF dst = new RectF();
        Matrix matrix = new Matrix();
        // A 90 degree turn around the center maps (x, y) to (1 - y, x), so bounds (0.1, 0.2, 0.5,
        // 0.6) become (0.4, 0.1, 0.8, 0.5).
        matrix.postRotate(90, 0.5f, 0.5f);
        matrix.mapRect(dst, src);

        float cropRatio = this.cropRatio;
        // Width and height swap, so the ratio is inverted. A ratio of -1 stays -1 because 1 / -1 =
        // -1.
        this.cropRatio = 1.0f / cropRatio;
        this.minX = dst.left;
        this.minY = dst.top;
        this.maxX = dst.right;
        this.maxY = dst.bottom;
    }

    @Override
    public String toString() {
        return "mMinX=" + minX +
                ", mMinY=" + minY +
                ", mMaxX=" + maxX +
                ", mMaxY=" + maxY +
                ", mCropRatio=" + cropRatio;
    }
}
