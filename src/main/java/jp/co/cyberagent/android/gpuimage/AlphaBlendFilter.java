/*
 * Blends an overlay texture over a base texture with a fragment shader passed to TwoInputFilter.
 * Fragments whose base coordinate falls outside 0..1 keep the base colour. The overlay is
 * multiplied by the "alpha" uniform before any test.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class AlphaBlendFilter extends TwoInputFilter {
    public AlphaBlendFilter(final Context context) {
        // When either input has zero alpha, the other is output unchanged. Otherwise each colour
        // channel is overlay + base × base.a × (1 − overlay.a), and alpha is overlay.a + base.a ×
        // (1 − overlay.a). Example: base (0.4, 0.4, 0.4, 1.0) and a scaled overlay of (0.2, 0.2,
        // 0.2, 0.5) give 0.2 + 0.4 × 0.5 = 0.4 per channel, with alpha 1.0.
        super(context, "precision highp float;" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float alpha;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 texture1 = texture2D(inputImageTexture, textureCoordinate);\n" +
                "\n" +
                "    if (textureCoordinate.x <0.0 || textureCoordinate.x >1.0 ||textureCoordinate.y <0.0 || textureCoordinate.y >1.0){ ;\n" +
                "        gl_FragColor = texture1;\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "    vec4 texture2 = alpha*texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    if (texture1.a == 0.0){\n" +
                "        gl_FragColor = texture2;\n" +
                "        return;\n" +
                "    }\n" +
                "    if (texture2.a == 0.0){\n" +
                "        gl_FragColor = texture1;\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "    vec4 outputColor;\n" +
                "\n" +
                "    outputColor.r = texture2.r + texture1.r * texture1.a * (1.0 - texture2.a);\n" +
                "\n" +
                "    outputColor.g = texture2.g + texture1.g * texture1.a * (1.0 - texture2.a);\n" +
                "\n" +
                "    outputColor.b = texture2.b + texture1.b * texture1.a * (1.0 - texture2.a);\n" +
                "\n" +
                "    outputColor.a = texture2.a + texture1.a * (1.0 - texture2.a);\n" +
                "\n" +
                "    gl_FragColor = outputColor;\n" +
                "}");
    }
}
