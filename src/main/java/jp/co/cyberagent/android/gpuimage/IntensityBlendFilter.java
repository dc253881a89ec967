/*
 * Combines the base texture with a second texture scaled by the "intensity" uniform, which
 * defaults to 1 and is restored in onInitialized after onInit resolves its location. Fragments
 * outside the 0..1 range keep the base. A transparent base shows the scaled second texture alone.
 * Otherwise the scaled texture is also multiplied by base alpha, and each channel takes the larger
 * of the two values.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

public class IntensityBlendFilter extends TwoInputFilter {
    private float intensity = 1.0f;
    private int intensityLocation;

    public IntensityBlendFilter(final Context context) {
        // Example: base (0.2, 0.5, 0.8, 1.0), second (0.6, 0.4, 0.3, 1.0) and intensity 0.5 give a
        // scaled texture of (0.3, 0.2, 0.15, 0.5), so the output is (0.3, 0.5, 0.8, 1.0).
        super(context, "////// Fragment Shader\n" +
                "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                "uniform float intensity;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "      if(textureCoordinate.x <0.0 || textureCoordinate.x >1.0 ||textureCoordinate.y <0.0 || textureCoordinate.y >1.0 ){  ;\n" +
                "            gl_FragColor = textureColor;\n" +
                "            return;\n" +
                "      } \n" +
                "\n" +
                "    if (textureColor.a == 0.0){\n" +
                "        gl_FragColor = intensity*texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "        return;\n" +
                "    }\n" +
                "    \n" +
                "    highp vec4 textureColor2 = intensity*texture2D(inputImageTexture2, textureCoordinate2)*textureColor.a;\n" +
                "    gl_FragColor = max(textureColor, textureColor2);\n" +
                "}");
    }

    public void setIntensity(final float intensity) {
        // The uniform and the field are both written, so onInitialized restores the caller's
        // intensity.
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }
}
