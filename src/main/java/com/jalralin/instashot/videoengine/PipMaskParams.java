/*
 * Serializable mask settings, with type -1 meaning no mask. copy and copyFrom duplicate the public
 * values, and getMatrix builds a transform from them in scale, rotate, translate order.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Matrix;

import com.google.gson.annotations.SerializedName;

public class PipMaskParams {

    @SerializedName("MP_0")
    public int type = -1;
    @SerializedName("MP_2")
    public float blur;
    @SerializedName("MP_3")
    public float scaleX = 1.0f;
    @SerializedName("MP_4")
    public float scaleY = 1.0f;
    @SerializedName("MP_5")
    public float translationX = 0.0f;
    @SerializedName("MP_6")
    public float translationY = 0.0f;
    @SerializedName("MP_7")
    public float rotation = 0.0f;
    @SerializedName("MP_8")
    public float corner = 0.0f;

    /**
     * Shared by every getMatrix call, so the returned Matrix is overwritten by the next call.
     */
    private final Matrix mMatrix = new Matrix();

    public PipMaskParams copy() {
        PipMaskParams maskParams = new PipMaskParams();
        maskParams.copyFrom(this);
        return maskParams;
    }

    public void copyFrom(PipMaskParams p) {
        type = p.type;
        blur = p.blur;
        scaleX = p.scaleX;
        scaleY = p.scaleY;
        translationX = p.translationX;
        translationY = p.translationY;
        rotation = p.rotation;
        corner = p.corner;
    }
    public Matrix getMatrix() {
        mMatrix.reset();
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        // Type 0 ignores scale, type 1 keeps only the vertical scale, and types 4 and 6 use the
        // smaller factor on both axes; for example, 2 by 0.5 becomes 0.5 by 0.5 for type 4.
        switch (type) {
            case 0:
                scaleX = 1.0f;
                scaleY = 1.0f;
                break;
            case 1:
                scaleX = 1.0f;
                break;
            case 4:
            case 6:
                scaleX = scaleY = Math.min(scaleX, scaleY);
                break;
        }
        // Post-concatenation applies scale first, then rotation in degrees about the origin, then
        // translation.
        mMatrix.postScale(scaleX, scaleY);
        mMatrix.postRotate(rotation);
        mMatrix.postTranslate(translationX, translationY);
        return mMatrix;
    }

    @Override
    public String toString() {
        return "MaskProperty{" +
                "mType=" + type +
                ", mBlur=" + blur +
                ", mScaleX=" + scaleX +
                ", mScaleY=" + scaleY +
                ", mTranslationX=" + translationX +
                ", mTranslationY=" + translationY +
                ", mRotation=" + rotation +
                ", mCorner=" + corner +
                '}';
    }

    /**
     * Restores the field start values, including the unset type -1.
     */
    public void reset() {
        type = -1;
        blur = 0;
        scaleX = 1.0f;
        scaleY = 1.0f;
        translationX = 0.0f;
        translationY = 0.0f;
        rotation = 0.0f;
        corner = 0.0f;
    }

    public boolean isValid() {
        return type != -1;
    }
}
