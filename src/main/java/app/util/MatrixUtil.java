/*
 * Helpers for 4x4 column-major float matrices over android.opengl.Matrix. They build aspect-fit,
 * rotate, scale and translate transforms, combine matrices, and map points between normalized
 * device coordinates and pixels. rotate, scale and translate multiply the new transform on the
 * left, so it applies after what the matrix already holds. multiplyAndStore shares one static
 * scratch array under a lock, while the other methods allocate their own temporaries.
 */
package app.util;

import android.opengl.Matrix;

import java.util.Arrays;
import java.util.List;

public class MatrixUtil {
    /**
     * Scratch space for multiplyAndStore, guarded by synchronizing on the array itself.
     */
    private static final float[] tempMatrix = new float[16];
    public static final float[] identityMatrix = new float[16];

    static {
        Matrix.setIdentityM(identityMatrix, 0);
    }

    public static float[] fitAspect(float aspect16x9, float screenAspect, boolean inverseAspect, float[] matrix) {
        setIdentity(matrix);
        // inverseAspect flips which axis is shrunk. Take aspect 16/9 ≈ 1.78 without inversion. On
        // a screen aspect of 1.5, 1.78 > 1.5, so sx = 1.5/1.78 ≈ 0.84 and sy = 1. On a screen
        // aspect of 2.0, sx = 1 and sy ≈ 0.89.
        boolean greaterThanScreen = inverseAspect ? !(aspect16x9 > screenAspect) : aspect16x9 > screenAspect;

        float sx, sy;
        if (greaterThanScreen) {
            sx = screenAspect / aspect16x9;
            sy = 1.0f;
        } else {
            sx = 1.0f;
            sy = aspect16x9 / screenAspect;
        }

        scale(matrix, sx, sy, 1);
        return matrix;
    }

    public static void copyMatrix(float[] source, float[] destination) {
        System.arraycopy(source, 0, destination, 0, source.length);
    }

    public static float[] multiply3(float[] ab, float[] c, float[] d) {
        float[] temp = new float[16];
        float[] result = new float[16];

        // The result is d × (c × ab), so ab is applied first, then c, then d.
        Matrix.multiplyMM(temp, 0, c, 0, ab, 0);
        // result must not overlap the operands of multiplyMM
        Matrix.multiplyMM(result, 0, d, 0, temp, 0);

        return result;
    }

    public static void transformPoint(float[] matrix, float[] origin, float[] result) {
        // z = 0 and w = 1 let translation apply. The output w is dropped without dividing x and y
        // by it.
        float[] p = {
                origin[0],
                origin[1],
                0,
                1
        };

        float[] p2 = new float[4];

        Matrix.multiplyMV(p2, 0, matrix, 0, p, 0);

        result[0] = p2[0];
        result[1] = p2[1];
    }

    public static float[] transformCorners(List<float[]> points, float[] matrix) {
        float[] p = new float[2];
        float[] corners = new float[4 * 2];

        // null stands for the corners of the -1..1 square in the order top-left, top-right,
        // bottom-left, bottom-right, with y pointing up.
        if (points == null) {
            points = Arrays.asList(
                    new float[]{-1, 1},
                    new float[]{1, 1},
                    new float[]{-1, -1},
                    new float[]{1, -1}
            );
        }

        // corners holds four x,y pairs, so points must hold at most four entries.
        for (int i = 0; i < points.size(); i++) {
            transformPoint(matrix, points.get(i), p);

            corners[i * 2] = p[0];
            corners[i * 2 + 1] = p[1];
        }

        return corners;
    }

    public static void multiplyAndStore(float[] result, float[] matLeft, float[] matRight) {
        synchronized (tempMatrix) {
            // multiplyMM must not write over its operands, so the product goes to scratch first,
            // which lets result be matLeft or matRight.
            Matrix.multiplyMM(tempMatrix, 0, matLeft, 0, matRight, 0);
            copyMatrix(tempMatrix, result);
        }
    }

    public static float normToPixelX(float nv, float width) {
        // Maps -1..1 to 0..width; 0 gives width/2.
        return (1f + nv) / 2f * width;
    }


    public static float normToPixelY(float nv, float height) {
        // Flipped because normalized y points up and pixel y points down: 1 gives 0 and -1 gives
        // height.
        return (1f - nv) / 2f * height;
    }

    public static void rotate(float[] matrix, float c, float x, float y, float z) {
        float scaleMatrix[] = new float[16];
        float temp[] = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        // The angle c is in degrees, about the axis (x, y, z).
        Matrix.rotateM(scaleMatrix, 0, c, x, y, z);
        // The rotation is placed on the left so it acts after the existing transform. It is copied
        // back into matrix because temp is separate from the operands.
        Matrix.multiplyMM(temp, 0, scaleMatrix, 0, matrix, 0);
        System.arraycopy(temp, 0, matrix, 0, matrix.length);

    }

    public static void scale(float[] matrix, float x, float y, float z) {
        float scaleMatrix[] = new float[16];
        float temp[] = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, x, y, z);
        Matrix.multiplyMM(temp, 0, scaleMatrix, 0, matrix, 0);
        System.arraycopy(temp, 0, matrix, 0, matrix.length);

    }

    public static void translate(float[] matrix, float x, float y, float z) {
        float translateMatrix[] = new float[16];
        float temp[] = new float[16];
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.translateM(translateMatrix, 0, x, y, z);
        Matrix.multiplyMM(temp, 0, translateMatrix, 0, matrix, 0);
        System.arraycopy(temp, 0, matrix, 0, matrix.length);
    }

    public static void setIdentity(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }
}
