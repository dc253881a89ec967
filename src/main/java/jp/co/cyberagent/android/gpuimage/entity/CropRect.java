/*
 * Holds a crop as edges normalized to the 0..1 range of the image, plus an aspect value, and Gson
 * stores them under short keys. flipHorizontal and rotate90 transform the edges in place through
 * an android Matrix that pivots on the centre (0.5, 0.5). toPixelRect and toPixelSize scale the
 * edges by a given image size. isCropped and equals both allow a 0.0001 tolerance, so float noise
 * left by those transforms does not count as a change.
 */
package jp.co.cyberagent.android.gpuimage.entity;


import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import geometry.IntSize;
import strings.StringDecoder;

import java.io.Serializable;

public class CropRect implements Cloneable, Serializable {

    /**
     * One shared instance with full-frame edges and aspect -1; its fields are public, so any
     * change to it is seen by every user of DEFAULT.
     */
    public static final CropRect DEFAULT = new CropRect();

    @SerializedName("CP_1")
    public float left = 0.0f;
    @SerializedName("CP_2")
    public float top = 0.0f;
    @SerializedName("CP_3")
    public float right = 1.0f;
    @SerializedName("CP_4")
    public float bottom = 1.0f;
    /**
     * Defaults to -1; rotate90 replaces it with its reciprocal, so -1 stays -1.
     */
    @SerializedName("CP_5")
    public float aspect = -1f;

    public void copyFrom(CropRect cropRect) {
        left = cropRect.left;
        top = cropRect.top;
        right = cropRect.right;
        bottom = cropRect.bottom;
        aspect = cropRect.aspect;
    }

    public void flipHorizontal() {
        RectF srcRect = new RectF(left, top, right, bottom);
        RectF dstRect = new RectF();
        Matrix matrix = new Matrix();
        // Mirrors x around 0.5, so x becomes 1 - x, and mapRect then re-sorts the edges; e.g. left
        // 0.1 and right 0.5 become left 0.5 and right 0.9. Top, bottom and aspect keep their
        // values.
        matrix.postScale(-1f, 1f, 0.5f, 0.5f);

        matrix.mapRect(dstRect, srcRect);
        left = dstRect.left;
        top = dstRect.top;
        right = dstRect.right;
        bottom = dstRect.bottom;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough here because every field is a primitive float.
        return super.clone();
    }

    public float getAspect() {
        return aspect;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CropRect)) {
            return false;
        }
        CropRect temp = (CropRect) obj;
        // Only the four edges are compared, each within 0.0001; aspect plays no part in equality.
        return temp instanceof CropRect && Math.abs(temp.left - left) < 0.0001f &&
                Math.abs(temp.top - top) < 0.0001f && Math.abs(temp.right - right) < 0.0001f &&
                Math.abs(temp.bottom - bottom) < 0.0001f;
    }

    public float computeRatio(int width, int height) {
        // Normalized width over normalized height, times the image's width/height; e.g. the full
        // rect on 1920 x 1080 gives 1 * 1920 / 1080 ≈ 1.78. A zero-height rect yields Infinity or
        // NaN rather than an exception, because the arithmetic is float.
        return (right - left) / (bottom - top) * width / height;
    }


    public RectF toPixelRect(int width, int height) {
        // An uncropped rect returns null, so callers must handle null.
        if (!isCropped()) {
            return null;
        }
        RectF pixelRect = new RectF();

        pixelRect.left = width * left;
        pixelRect.top = height * top;
        pixelRect.right = width * right;
        pixelRect.bottom = height * bottom;

        return pixelRect;
    }

    /**
     * Unlike toPixelRect, this also works for an uncropped rect; e.g. width 1000 with left 0.1 and
     * right 0.5 gives round(400) = 400.
     */
    public IntSize toPixelSize(int width, int height) {
        return new IntSize(Math.round(width * (right - left)),
                Math.round(height * (bottom - top)));
    }

    public boolean isCropped() {
        return left > 0.0001f || top > 0.0001f || Math.abs(right - 1.0f) > 0.0001f || Math.abs(bottom - 1.0f) > 0.0001f;
    }

    public void rotate90() {
        RectF srcRect = new RectF(left, top, right, bottom);
        RectF dstRect = new RectF();
        Matrix matrix = new Matrix();
        // A 90 degree rotation around the centre maps (x, y) to (1 - y, x); e.g. edges (0.1, 0.2,
        // 0.5, 0.6) become (0.4, 0.1, 0.8, 0.5) once mapRect takes the bounding box.
        matrix.postRotate(90.0f, 0.5f, 0.5f);

        matrix.mapRect(dstRect, srcRect);
        aspect = 1f / aspect;
        left = dstRect.left;
        top = dstRect.top;
        right = dstRect.right;
        bottom = dstRect.bottom;
    }

    @Override
    public String toString() {
        // Concatenates the four edges and aspect in field order, each one placed after a
        // StringDecoder.decode result.
        return StringDecoder.decode("", "") + left + StringDecoder.decode("", "") + top
                +
                StringDecoder.decode("", "") + right + StringDecoder.decode("", "") + bottom
                +
                StringDecoder.decode("", "") + aspect;
    }
}
