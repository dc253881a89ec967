/*
 * Supplies texel steps to a two-pass filter so the first pass samples along x and the second along
 * y. updateTexelSizes writes the step uniforms into both programs. It runs after onInit, once the
 * programs exist, and again on each output size change, because the step depends on the size.
 * Subclasses tune the step by overriding the two scale getters.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class TwoPassTextureSamplingFilter
    extends TwoPassFilter {

    public TwoPassTextureSamplingFilter(final Context context, final String firstVertexShader, final String firstFragmentShader, final String secondVertexShader, final String secondFragmentShader) {
        super(context, firstVertexShader, firstFragmentShader, secondVertexShader, secondFragmentShader);
    }

    public float getFirstPassScale() {
        return 1f;
    }

    public float getSecondPassScale() {
        return 1f;
    }

    /**
     * Both steps divide the scale by the larger output side. For 1280×720 at scale 1 each step is
     * 1/1280 ≈ 0.00078. The first program gets it as its width with height 0, and the second gets
     * the reverse. The filter list must hold at least two filters.
     */
    protected void updateTexelSizes() {
        float firstPassScale = getFirstPassScale();
        GPUImageFilter local = filters.get(0);
        int firstPassTexelWidthHandle = GLES20.glGetUniformLocation(local.getProgram(), StringDecoder.decode("", ""));
        int firstPassTexelHeightHandle = GLES20.glGetUniformLocation(local.getProgram(), StringDecoder.decode("", ""));
        local.setFloat(firstPassTexelWidthHandle, firstPassScale / Math.max(mOutputWidth, mOutputHeight));
        local.setFloat(firstPassTexelHeightHandle, 0f);

        float secondPassScale = getSecondPassScale();
        GPUImageFilter secondLocal = filters.get(1);
        int secondPassTexelWidthHandle = GLES20.glGetUniformLocation(secondLocal.getProgram(), StringDecoder.decode("", ""));
        int secondPassTexelHeightHandle = GLES20.glGetUniformLocation(secondLocal.getProgram(), StringDecoder.decode("", ""));
        secondLocal.setFloat(secondPassTexelWidthHandle, 0f);
        secondLocal.setFloat(secondPassTexelHeightHandle, secondPassScale / Math.max(mOutputWidth, mOutputHeight));
    }

    @Override
    public void onInit() {
        super.onInit();
        updateTexelSizes();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateTexelSizes();
    }

}
