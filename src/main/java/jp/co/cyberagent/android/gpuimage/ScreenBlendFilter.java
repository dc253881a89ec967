/*
 * Blends two inputs with a screen formula, using a fragment shader on the two-texture base class.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class ScreenBlendFilter extends TwoInputFilter {

    public ScreenBlendFilter(Context context){
        // Out-of-range coordinates pass the first input through, and a transparent first input
        // shows the second scaled by alpha. Otherwise each channel, alpha included, is 1 − (1 −
        // first)(1 − second*alpha*firstAlpha): 0.5 with 0.5 at full alpha gives 1 − 0.5*0.5 =
        // 0.75.
        super(context, "" +
                "precision highp float;" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float alpha;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "\n" +
                "    if (textureCoordinate.x <0.0 || textureCoordinate.x >1.0\n" +
                "        || textureCoordinate.y <0.0 || textureCoordinate.y >1.0) {\n" +
                "        gl_FragColor = textureColor;\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "    mediump vec4 textureColor2 = alpha*texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    if (textureColor.a == 0.0){\n" +
                "        gl_FragColor = textureColor2;\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "    mediump vec4 whiteColor = vec4(1.0);\n" +
                "    gl_FragColor = whiteColor - ((whiteColor - textureColor) * (whiteColor - textureColor2*textureColor.a));\n" +
                "}");
    }
}
