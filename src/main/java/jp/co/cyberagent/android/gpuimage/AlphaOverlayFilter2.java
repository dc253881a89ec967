/*
 * Declares a two-input filter whose fragment shader blends the second texture over the first,
 * scaled by an alpha uniform and by the base pixel's own alpha.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class AlphaOverlayFilter2 extends TwoInputFilter {

    public AlphaOverlayFilter2(Context context) {
        // The fragment shader passes the base pixel through when its coordinate lies outside 0 to
        // 1. Otherwise it scales the second texture by alpha and by base alpha, keeps the smaller
        // of the two cross-weighted colors, adds each color's uncovered remainder, and forces
        // output alpha to 1. With base alpha 1, alpha 0.5 and an opaque white overlay, a base red
        // of 0.8 gives min(0.5, 0.4) + 0 + 0.4 = 0.8.
        super(context,
                "precision highp float;varying highp vec2 textureCoordinate;\n" +
                        "varying highp vec2 textureCoordinate2;\n" +
                        "\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D inputImageTexture2;\n" +
                        "uniform float alpha;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    if (textureCoordinate.x <0.0 || textureCoordinate.x >1.0\n" +
                        "        || textureCoordinate.y <0.0 || textureCoordinate.y >1.0) {\n" +
                        "        gl_FragColor = base;\n" +
                        "        return;\n" +
                        "    }\n" +
                        "    \n" +
                        "\n" +
                        "    lowp vec4 overlayer = alpha*texture2D(inputImageTexture2, textureCoordinate2)*base.a;\n" +
                        "    gl_FragColor = vec4(min(overlayer.rgb * base.a, base.rgb * overlayer.a) + overlayer.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlayer.a), 1.0);\n" +
                        "}");
    }
}
