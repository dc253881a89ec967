/*
 * Blends linearly from the first texture to the second as progress goes from 0 to 1.
 */
package app.gpu.transition;

import android.content.Context;

public class CrossFadeFilter extends TransitionFilter {

    public CrossFadeFilter(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {

        // The second image is read at textureCoordinate2, not textureCoordinate. mix weights the
        // second texture by progress, so progress 0.25 gives 75% first image and 25% second.
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +

                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform lowp float progress;\n" +

                "void main()\n" +
                "{\n" +
                "lowp vec4 textureColor=texture2D(inputImageTexture,textureCoordinate);\n" +
                "lowp vec4 textureColor2=texture2D(inputImageTexture2,textureCoordinate2);\n" +

                "gl_FragColor=mix(textureColor,textureColor2,progress);\n" +
                "}\n";
    }
}
