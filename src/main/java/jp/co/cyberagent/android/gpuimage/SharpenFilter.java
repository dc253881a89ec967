/*
 * Sharpening filter whose shader sources come from GPUImageNativeLibrary by key. It feeds the
 * shader a strength value and the output size, re-sending both whenever the program is initialized
 * or resized.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

/**
 * 锐化滤镜
 */
public class SharpenFilter extends GPUImageFilter {

    /**
     * Kept so setSharpness before init, or a later re-init, still reaches the shader.
     */
    private float sharpness;

    private int sharpnessLocation;
    private int inputWidthLocation;
    private int inputHeightLocation;

    public SharpenFilter(final Context context) {
        this(context, 0.0f);
    }

    public SharpenFilter(final Context context, float sharpness) {
        super(context, GPUImageNativeLibrary.getShader(context, ShaderKey.KEY_GPUImageSharpenFilterV2VertexShader),
                GPUImageNativeLibrary.getShader(context, ShaderKey.KEY_GPUImageSharpenFilterV2FragmentShader));
        this.sharpness = sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat(sharpnessLocation, sharpness);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform is named "sharpen" in the shader, not "sharpness".
        this.sharpnessLocation = GLES20.glGetUniformLocation(mGLProgId, "sharpen");
        this.inputWidthLocation = GLES20.glGetUniformLocation(mGLProgId, "inputWidth");
        this.inputHeightLocation = GLES20.glGetUniformLocation(mGLProgId, "inputHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(sharpnessLocation, sharpness);
        // The size uniforms start from the current output size; onOutputSizeChanged keeps them in
        // step afterwards.
        setFloat(inputWidthLocation, getOutputWidth());
        setFloat(inputHeightLocation, getOutputHeight());
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloat(inputWidthLocation, width);
        setFloat(inputHeightLocation, height);
    }
}
