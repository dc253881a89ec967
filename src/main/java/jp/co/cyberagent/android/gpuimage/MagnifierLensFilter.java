package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import gpu.filter.CenteredBitmapFilter;
import jp.co.cyberagent.android.gpuimage.entity.MatrixParams;
import strings.StringDecoder;
import app.util.DensityUtils;

public class MagnifierLensFilter extends CenteredBitmapFilter {

    private static String l = StringDecoder.decode("", "");
    protected int a = -1;
    protected int b = -1;
    protected int c = -1;
    protected int d = -1;
    protected int e = -1;
    protected int i = -1;
    protected int j = -1;
    private float[] g;
    private float k;
    private int f;
    private PointF h;

    public MagnifierLensFilter(Context context) {
        super(context, StringDecoder.decode("", ""), l);
    }

    // Horizontal offset of the output inside a square of its larger side.
    private float c() {
        int maxSize = Math.max(mOutputWidth, mOutputHeight);
        return (maxSize - mOutputWidth) * 0.5f / maxSize;
    }

    // Vertical offset of the output inside a square of its larger side.
    private float d() {
        int maxSize = Math.max(mOutputWidth, mOutputHeight);
        return (maxSize - mOutputHeight) * 0.5f / maxSize;
    }

    private void k(float value) {
        setFloat(j, value);
    }

    public float[] a() {
        float x = (mOutputWidth * g[0]) / Math.max(mOutputWidth, mOutputHeight) + c();
        float y = (mOutputHeight * (1.0f - g[1])) / Math.max(mOutputWidth, mOutputHeight) + d();
        return new float[] {x, y};
    }

    public float b(MatrixParams params) {
        float power1 = g[2] * 0.2f;
        float power2 = k + g[2];
        if(params.radius <= 0) {
            return g[2];
        }
        return power1 * params.radius + power2;
    }

    public void e(float value) {
        setFloat(e, value);
    }

    public void f(float[] center) {
        setFloatVec2(a, center);
    }

    @Override
    public void setCenterAndSize(float[] coordinates) {
        this.g = coordinates;
        f(a());
    }

    @Override
    public void applyFilter(MatrixParams params) {
        j(params);
        i(params.index);
        e(params.scale);
        k(params.strength);
    }

    public void i(int color) {
        this.f = color;
    }

    public void j(MatrixParams params) {
        setFloat(b, b(params));
        setFloat(c, g[2]);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloatVec2(i, new float[]{h.x, h.y});
        if(d >= 0) {
            int color = this.f;
            GLES20.glUniform4f(d, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        a = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        d = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        e = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        b = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        c = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        i = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        j = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        h = new PointF(width, height);
        k = DensityUtils.dpToPx(mContext, 1.0f) / Math.max(h.x, h.y);
        setFloatVec2(i, new float[]{h.x, h.y});
    }

}
