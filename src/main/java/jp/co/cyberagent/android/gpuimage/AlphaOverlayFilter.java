/*
 * Lays the second texture, scaled by the "alpha" uniform and by the base alpha, over the base as
 * overlay × base + overlay × (1 − base.a) + base × (1 − overlay.a). Because the overlay is
 * multiplied by base.a, a fully transparent base leaves the output equal to the base. Fragments
 * outside the 0..1 coordinate range also keep the base.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class AlphaOverlayFilter extends TwoInputFilter {
    public AlphaOverlayFilter(final Context context) {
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
                "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    if (textureCoordinate.x <0.0 || textureCoordinate.x >1.0\n" +
                "        || textureCoordinate.y <0.0 || textureCoordinate.y >1.0){ ;\n" +
                "        gl_FragColor = base;\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "    lowp vec4 overlayer = alpha*texture2D(inputImageTexture2, textureCoordinate2)*base.a;\n" +
                "\n" +
                "    gl_FragColor = overlayer * base + overlayer * (1.0 - base.a) + base * (1.0 - overlayer.a);\n" +
                "}");
    }
}
