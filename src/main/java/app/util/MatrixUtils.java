package app.util;

import android.opengl.Matrix;

import java.util.Arrays;
import java.util.List;

import strings.StringDecoder;

/**
 * Convenience functions for working with matrices.
 */
public class MatrixUtils {
    public static final float[] identityMatrix;
    private static final String TAG = StringDecoder.decode("", "");
    private static final float[] tempMatrix = new float[16];

    static {
        identityMatrix = new float[16];
        Matrix.setIdentityM(identityMatrix, 0);
    }

    public static float[] scaleToFit(float sourceAspect, float destAspect, boolean flip, float[] result) {
        setIdentity(result);
        float[] scale;
        if (flip ? !(sourceAspect > destAspect) : sourceAspect > destAspect) {
            scale = new float[]{destAspect / sourceAspect, 1.0f, 1.0f};
        } else {
            scale = new float[]{1.0f, sourceAspect / destAspect, 1.0f};
        }
        scale(result, scale[0], scale[1], scale[2]);
        return result;
    }

    public static void copyMatrix(float[] source, float[] dest) {
        System.arraycopy(source, 0, dest, 0, source.length);
    }

    public static float[] multiply3(float[] mat1, float[] mat2, float[] mat3) {
        float[] temp = new float[16];
        float[] result = new float[16];
        android.opengl.Matrix.multiplyMM(temp, 0, mat2, 0, mat1, 0);
        android.opengl.Matrix.multiplyMM(result, 0, mat3, 0, temp, 0);
        return result;
    }

    /**
     * Assumes that the point is 2D, ignores z and w.
     */
    public static void transformPoint(float[] mat, float[] inPoint, float[] result) {
        float[] inVec = {inPoint[0], inPoint[1], 0, 1};
        float[] outVec = new float[4];

        android.opengl.Matrix.multiplyMV(outVec, 0, mat, 0, inVec, 0);
        result[0] = outVec[0];
        result[1] = outVec[1];
    }

    /**
     * @param outPts The corner points to transform. If null, the quad is x=-1..1,y=-1..1
     * @param mat    The transformation to apply.
     * @return The 8 coordinates of the transformed corners.
     */
    public static float[] transformCorners(List<float[]> outPts, float[] mat) {
        float[] temp = new float[2];
        float[] result = new float[8];

        float[][] coords;
        if (outPts != null) {
            coords = new float[outPts.size()][];
            coords = outPts.toArray(coords);
        } else {
            coords = new float[][]{
                    {-1, 1},
                    {1, 1},
                    {-1, -1},
                    {1, -1}
            };
        }

        for (int i = 0; i < coords.length; ++i) {
            transformPoint(mat, coords[i], temp);
            result[i * 2] = temp[0];
            result[i * 2 + 1] = temp[1];
        }

        return result;
    }

    public static void multiplyShared(float[] result, float[] mat1, float[] mat2) {
        synchronized (tempMatrix) {
            android.opengl.Matrix.multiplyMM(tempMatrix, 0, mat1, 0, mat2, 0);
            copyMatrix(tempMatrix, result);
        }
    }

    /**
     * Convert normalized (-1..1) coord to surface pixel coordinates.
     */
    public static float normToPixel(float rangeValue, float range) {
        return (rangeValue + 1.0f) / 2.0f * range;
    }

    /**
     * Convert a flipped normalized coord to surface pixel coordinates.
     */
    public static float flippedNormToPixel(float rangeValue, float range) {
        return (1.0f - rangeValue) / 2.0f * range;
    }

    /**
     * Rotates the given transformation around the given axis.
     *
     * @param degrees 角度
     * @param axisX   围绕旋转的轴向量X
     * @param axisY   围绕旋转的轴向量Y
     * @param axisZ   围绕旋转的轴向量Z
     */
    public static void rotate(float[] transformation, float degrees, float axisX, float axisY, float axisZ) {
        float angle = degrees;
        // 临时旋转矩阵
        float[] temp = new float[16];
        float[] result = new float[16];
        android.opengl.Matrix.setIdentityM(temp, 0);
        android.opengl.Matrix.rotateM(temp, 0, angle, axisX, axisY, axisZ);
        android.opengl.Matrix.multiplyMM(result, 0, temp, 0, transformation, 0);
        System.arraycopy(result, 0, transformation, 0, transformation.length);
    }

    /**
     * Scales the given transformation.
     *
     * @param sx X scale.
     * @param sy Y scale.
     * @param sz Z scale.
     */
    public static void scale(float[] transformation, float sx, float sy, float sz) {
        float[] temp = new float[16];
        float[] result = new float[16];

        android.opengl.Matrix.setIdentityM(temp, 0);

        android.opengl.Matrix.scaleM(temp, 0, sx, sy, sz);
        android.opengl.Matrix.multiplyMM(result, 0, temp, 0, transformation, 0);
        System.arraycopy(result, 0, transformation, 0, transformation.length);
    }


    /**
     * Translates the given transformation.
     */
    public static void translate(float[] transformation, float tx, float ty, float tz) {
        float[] temp = new float[16];
        float[] result = new float[16];

        android.opengl.Matrix.setIdentityM(temp, 0);

        android.opengl.Matrix.translateM(temp, 0, tx, ty, tz);
        android.opengl.Matrix.multiplyMM(result, 0, temp, 0, transformation, 0);
        System.arraycopy(result, 0, transformation, 0, transformation.length);
    }

    /**
     * 设置单位矩阵
     *
     * @param result 要返回的矩阵
     */
    public static void setIdentity(float[] result) {
        android.opengl.Matrix.setIdentityM(result, 0);
    }
}
