/*
 * Shader filter that passes a color, an intensity, a fixed softness and a range to its GL program
 * as uniforms. onInit looks up each uniform location once. The setters only store values in
 * fields, and onDrawArraysPre uploads them before each draw, so a change takes effect on the next
 * frame.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import strings.StringDecoder;

public class q_2 extends GPUImageFilter {
    private static final String fragmentShader = StringDecoder.decode("",
            "");
    private int colorLocation;
    private float intensity;
    private float range;
    private int intensityLocation;
    private int softnessLocation;
    private int rangeLocation;
    private int color;

    public q_2(Context context) {
        super(context, StringDecoder.decode("",
                ""), StringDecoder.decode("",
                ""));
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRange(float range) {
        this.range = range;
    }


    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }


    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // glGetUniformLocation gives -1 for a uniform the program lacks, and this check skips the
        // upload in that case.
        if (colorLocation >= 0) {
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Each 0–255 channel is scaled to 0–1 for the shader, so red 255 becomes 1.0 and 128
            // becomes about 0.502.
            GLES20.glUniform4f(colorLocation, red / 255f, green / 255f, blue / 255f,
                    alpha / 255f);
        }
        if (intensityLocation >= 0) {
            GLES20.glUniform1f(intensityLocation, intensity);
        }
        if (softnessLocation >= 0) {
            // Softness has no setter and is always sent as 0.01.
            GLES20.glUniform1f(softnessLocation, 0.01f);
        }
        if (rangeLocation >= 0) {
            GLES20.glUniform1f(rangeLocation, range);
        }
    }

    @Override
    public void onInit() {
        // The base setup runs first so mGLProgId holds the linked program the lookups below query.
        super.onInit();
        colorLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("",
                ""));
        intensityLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("",
                ""));
        softnessLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("",
                ""));
        rangeLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("",
                ""));
    }
}
