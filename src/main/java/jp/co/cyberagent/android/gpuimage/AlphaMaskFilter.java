/*
 * Multiplies every channel of the base texture by the mask texture's alpha, e.g. a mask alpha of
 * 0.25 leaves a quarter of each base channel. An "alpha" value is kept in a field so it survives
 * until the GL program exists. onInit resolves the uniform location, and onInitialized then sends
 * the stored value.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

public class AlphaMaskFilter extends TwoInputFilter {
    /**
     * Holds the value given to the constructor or to setAlpha, which onInitialized re-sends; it
     * defaults to 1.
     */
    private float alpha2;
    private int alphaLocation2;

    public AlphaMaskFilter(final Context context) {
        this(context, 1.f);
    }

    public AlphaMaskFilter(final Context context, float alpha) {
        super(context, "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float alpha;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "\n" +
                "    //Averages mask's the RGB values, and scales that value by the mask's alpha\n" +
                "    //\n" +
                "    //The dot product should take fewer cycles than doing an average normally\n" +
                "    //\n" +
                "    //Typical/ideal case, R,G, and B will be the same, and Alpha will be 1.0\n" +
                "    lowp float newAlpha = dot(textureColor2.rgb, vec3(.33333334, .33333334, .33333334)) * textureColor2.a;\n" +
                "\n" +
                " gl_FragColor = textureColor * textureColor2.a;}");
        this.alpha2 = alpha;
    }

    @Override
    public void setAlpha(final float alpha) {
        this.alpha2 = alpha;
        setFloat(alphaLocation2, alpha);
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaLocation2 = GLES20.glGetUniformLocation(getProgram(), "alpha");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // onInitialized runs after onInit has filled alphaLocation2, so the stored value reaches
        // the right uniform.
        setAlpha(alpha2);
    }
}
