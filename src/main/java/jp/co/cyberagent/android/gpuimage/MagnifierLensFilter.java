/*
 * Draws a magnifying lens over a centered bitmap by sending a centre, radius, size, scale,
 * strength, colour and output resolution to shader uniforms. Coordinates are normalized against a
 * square whose side is the longer output side, so setCenterAndSize converts the given point into
 * that square before uploading it. onInit must run before the setters upload. onOutputSizeChanged
 * must run before drawing, because onDrawArraysPre reads outputSize. setCenterAndSize must come
 * before applyFilter, which reads the stored size.
 */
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

    private static String fragmentShader = StringDecoder.decode("", "");
    /**
     * Each location stays -1 until onInit, and GL ignores uniform writes to location -1.
     */
    protected int centerLocation = -1;
    protected int radiusLocation = -1;
    protected int sizeLocation = -1;
    protected int colorLocation = -1;
    protected int scaleLocation = -1;
    protected int resolutionLocation = -1;
    protected int strengthLocation = -1;
    /**
     * Holds x, y and the lens size at index 2, and getCenter flips y; the caller's array itself is
     * kept, not a copy.
     */
    private float[] centerAndSize;
    /**
     * One dp in pixels as a fraction of the longer output side, set by onOutputSizeChanged.
     */
    private float oneDpFraction;
    private int color;
    private PointF outputSize;

    public MagnifierLensFilter(Context context) {
        super(context, StringDecoder.decode("", ""), fragmentShader);
    }

    // Horizontal offset of the output inside a square of its larger side.
    private float offsetX() {
        int maxSize = Math.max(mOutputWidth, mOutputHeight);
        return (maxSize - mOutputWidth) * 0.5f / maxSize;
    }

    // Vertical offset of the output inside a square of its larger side.
    private float offsetY() {
        int maxSize = Math.max(mOutputWidth, mOutputHeight);
        return (maxSize - mOutputHeight) * 0.5f / maxSize;
    }

    private void setStrength(float value) {
        setFloat(strengthLocation, value);
    }

    public float[] getCenter() {
        // For a 1000x500 output and the point (0.5, 0.5), the larger side is 1000 and offsetY is
        // (1000-500)*0.5/1000 = 0.25, so x = 0.5 and y = 500*0.5/1000 + 0.25 = 0.5, the middle of
        // the square.
        float x = (mOutputWidth * centerAndSize[0]) / Math.max(mOutputWidth, mOutputHeight) + offsetX();
        float y = (mOutputHeight * (1.0f - centerAndSize[1])) / Math.max(mOutputWidth, mOutputHeight) + offsetY();
        return new float[] {x, y};
    }

    public float computeRadius(MatrixParams params) {
        float power1 = centerAndSize[2] * 0.2f;
        float power2 = oneDpFraction + centerAndSize[2];
        // A radius of zero or less gives the bare lens size; otherwise each unit of radius adds a
        // fifth of the size on top of size plus one dp. With size 0.1, radius 2 and one dp of
        // 0.002, that is 0.02*2 + 0.102 = 0.142.
        if(params.radius <= 0) {
            return centerAndSize[2];
        }
        return power1 * params.radius + power2;
    }

    public void setScale(float value) {
        setFloat(scaleLocation, value);
    }

    public void setCenter(float[] center) {
        setFloatVec2(centerLocation, center);
    }

    @Override
    public void setCenterAndSize(float[] coordinates) {
        this.centerAndSize = coordinates;
        setCenter(getCenter());
    }

    @Override
    public void applyFilter(MatrixParams params) {
        applyRadius(params);
        // params.index is taken as the colour int that onDrawArraysPre later splits into channels.
        setColor(params.index);
        setScale(params.scale);
        setStrength(params.strength);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void applyRadius(MatrixParams params) {
        setFloat(radiusLocation, computeRadius(params));
        setFloat(sizeLocation, centerAndSize[2]);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloatVec2(resolutionLocation, new float[]{outputSize.x, outputSize.y});
        // The colour is sent only when the shader has that uniform, with each channel scaled from
        // 0..255 into 0..1.
        if(colorLocation >= 0) {
            int color = this.color;
            GLES20.glUniform4f(colorLocation, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        colorLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        sizeLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        outputSize = new PointF(width, height);
        // outputSize must be set first, because the dp fraction divides by its larger side.
        oneDpFraction = DensityUtils.dpToPx(mContext, 1.0f) / Math.max(outputSize.x, outputSize.y);
        setFloatVec2(resolutionLocation, new float[]{outputSize.x, outputSize.y});
    }

}
