/*
 * Blends two inputs by difference using a fragment shader on the two-texture base class.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/**
 * 差异混合
 */
public class DifferenceBlendFilter extends TwoInputFilter {
    public DifferenceBlendFilter(Context context) {
        // Texture coordinates outside 0..1 show the first input as is. Where the first input is
        // fully transparent, the second input scaled by alpha is shown. Otherwise the output is
        // |second*alpha*firstAlpha − first| per channel with the first input's alpha. For example,
        // first rgb 0.8 with a=1 and second 0.3 with alpha 1 give 0.5.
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
                "    if (textureCoordinate.x <0.0 || textureCoordinate.x >1.0 || textureCoordinate.y <0.0 || textureCoordinate.y >1.0){ ;\n" +
                "        gl_FragColor = textureColor;\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "    if (textureColor.a == 0.0){\n" +
                "        gl_FragColor = alpha*texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "    mediump vec4 textureColor2 = alpha*texture2D(inputImageTexture2, textureCoordinate2)*textureColor.a;\n" +
                "    gl_FragColor = vec4(abs(textureColor2.rgb - textureColor.rgb), textureColor.a);\n" +
                "}");
    }
}
