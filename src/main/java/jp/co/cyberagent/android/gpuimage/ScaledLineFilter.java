/*
 * Feeds a shader two uniforms, an aspect ratio and a line size, both derived from the output size.
 * onInit looks up their locations and sends the stored size, and each resize resends the
 * width-to-height ratio and a size recomputed from the larger side.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class ScaledLineFilter extends GPUImageFilter {
    protected int aspectRatioLocation;
    protected int lineSizeLocation;
    private int lineSize = 50;

    public ScaledLineFilter(Context context) {
        super(
                context,
                StringDecoder.decode("",
                        ""),
                StringDecoder.decode("",
                        "")
        );
    }

    // Line size scales with the larger output dimension: 30 per 1000 pixels.
    private int updateLineSize() {
        // For a 2000x1000 output: 2000 / 1000 * 30 = 60, truncated to an int.
        lineSize = (int) ((1.0f * Math.max(mOutputWidth, mOutputHeight) / 1000.0f) * 30);
        return lineSize;
    }

    public static final String shaderSource = StringDecoder.decode("",
            "");

    /**
     * Only the uniform changes; the lineSize field is left as it was, so a later onInit resends
     * the stored value.
     */
    public void setLineSize(int lineSize) {
        setFloat(lineSizeLocation, lineSize);
    }

    public void setAspectRatio(float aspectRatio) {
        setFloat(aspectRatioLocation, aspectRatio);
    }

    @Override
    public void onInit() {
        super.onInit();
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        lineSizeLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        setLineSize(lineSize);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // This is float division, so a zero height gives infinity rather than an exception.
        setAspectRatio(1.0f * width / height);
        setLineSize(updateLineSize());
    }
}
