/*
 * A shader filter that maps a 4x4 transform's corners into 0..1 coordinates. It feeds those
 * corners and the output size to three vec2 uniforms. Draws depend on e, which is only set in
 * onOutputSizeChanged, so that must run before drawing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import strings.StringDecoder;
import app.util.MatrixUtils;

public class r_2 extends GPUImageFilter {

    private static String f = StringDecoder.decode("", "");

    public r_2(Context context) {
        super(context, StringDecoder.decode("", ""), f);
    }

    protected int b = -1;
    protected int a = -1;
    protected int c = -1;
    private PointF e;
    /**
     * 4x4 transform, replaced wholesale by e.
     */
    protected float[] d = new float[16];

    // Upper corner (1, 1) mapped through the transform into the 0..1 range.
    public float[] a() {
        float[] input = new float[] {1, 1};
        float[] output = new float[] {0, 0};
        MatrixUtils.transformPoint(d, input, output);
        // With the identity matrix, (1, 1) stays (1, 1) and becomes {(1+1)/2, (1+1)/2} = {1, 1}.
        return new float[] {(output[0] + 1) / 2, (output[1] + 1) / 2};
    }

    // Lower corner (-1, -1) mapped through the transform into the 0..1 range.
    public float[] b() {
        float[] input = new float[] {-1, -1};
        float[] output = new float[] {0, 0};
        MatrixUtils.transformPoint(d, input, output);
        return new float[] {(output[0] + 1) / 2, (output[1] + 1) / 2};
    }

    public void c(float x, float y) {
        setFloatVec2(b, new float[] { x, y });
    }

    public void d(float x, float y) {
        setFloatVec2(a, new float[] { x, y });
    }

    public void e(float[] matrix) {
        Matrix.setIdentityM(d, 0);
        // The incoming matrix needs at least 16 values, since all of d is copied from it. The copy
        // then pushes both corners to their uniforms.
        System.arraycopy(matrix, 0, d, 0, d.length);
        d(b()[0], b()[1]);
        c(a()[0], a()[1]);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Uniform a receives the lower corner from b(), and uniform b the upper corner from a(),
        // recomputed from d on every draw.
        d(b()[0], b()[1]);
        c(a()[0], a()[1]);
        setFloatVec2(c, new float[] { e.x, e.y });
    }

    @Override
    public void onInit() {
        super.onInit();
        a = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        b = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        c = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Stored for reuse in every draw and also sent at once to uniform c.
        e = new PointF(width, height);
        setFloatVec2(c, new float[] { e.x, e.y });
    }

}
