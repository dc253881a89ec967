/*
 * Wraps one swappable two-input sub-filter, chosen by an integer type code, and forwards strength,
 * matrix, index toggles and drawing to it. The last strength and the matrix are kept in fields, so
 * a newly built sub-filter receives them on creation. Call onInit first, since it resets the
 * matrix to identity.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import strings.StringDecoder;

public class k1_2 extends GPUImageFilter {
    private static final String e = StringDecoder.decode("", "");

    private TwoInputFilter d;
    private int a = -1;
    private float b = 1.0f;
    private float[] c;

    public k1_2(Context context) {
        super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        this.c = new float[16];
    }

    // Maps a filter type to its sub-filter; unknown types fall back to the default one.
    private TwoInputFilter a(Context context, int type) {
        switch (type) {
            case 1:
                return new p0_2(context);
            case 2:
                return new a1_2(context);
            case 3:
                return new w_2(context);
            case 4:
                return new z_2(context);
            case 5:
                return new u0_2(context);
            case 6:
                return new w0_2(context);
            case 7:
                return new o0_2(context);
            case 8:
                return new FilterVariant8(context);
            case 9:
                return new a0_2(context);
            case 10:
                return new b0_2(context);
            case 11:
                return new x_2(context);
            default:
                return new v0_2(context);
        }
    }

    /**
     * Stores the caller's array itself, not a copy, and passes it to any current sub-filter.
     */
    public void b(float[] matrix) {
        c = matrix;
        if (d != null) {
            d.setMvpMatrix(matrix);
        }
    }

    /**
     * Rebuilds only when the type changes. The old sub-filter is destroyed first. The new one is
     * initialized, sized to the current output and given the stored strength and matrix, so it
     * starts in the same state.
     */
    public void c(int type) {
        if (a != type) {
            if (d != null) {
                d.destroy();
            }
            d = a(mContext, type);
            d.init();
            d.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            d.c(b);
            d.setMvpMatrix(c);
        }
        a = type;
    }

    /**
     * Kept in b so that a sub-filter built later by c gets the same value.
     */
    public void d(float strength) {
        this.b = strength;
        if (d != null) {
            d.c(strength);
        }
    }

    /**
     * Does nothing until c has created a sub-filter.
     */
    public void e(int index, boolean enabled) {
        if (d != null) {
            d.g(index, enabled);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The base pass draws first, then the sub-filter draws with the same texture and buffers.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        if (d != null) {
            d.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        Matrix.setIdentityM(c, 0);
    }
}
