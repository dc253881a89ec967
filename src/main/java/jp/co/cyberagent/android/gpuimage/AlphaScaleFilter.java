/*
 * Draws the input texture with all four channels multiplied by one opacity.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Draws the texture with its colors and alpha scaled by an opacity.
 */
public class AlphaScaleFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float alpha;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * alpha;\n" +
            "}";

    /**
     * Stays -1 until onInit finds the uniform.
     */
    private int alphaLocation = -1;
    private float alpha = 1f;

    public AlphaScaleFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** Sets the opacity, 0 (transparent) to 1. */
    public void setAlpha(float alpha) {
        // The value is kept so onInitialized can send it again. With 0.5, a pixel (1, 0.8, 0.2, 1)
        // becomes (0.5, 0.4, 0.1, 0.5), because the shader scales colour and alpha alike.
        this.alpha = alpha;
        setFloat(alphaLocation, alpha);
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(alphaLocation, alpha);
    }
}
