/*
 * Only the fragment shader is supplied; TransitionFilter compiles it and sets progress on each
 * draw.
 */
package app.gpu.transition;

import android.content.Context;

/**
 * Cross-blends the two images through a blur that is widest half way.
 */
public class BlurEffect extends TransitionFilter {

    public BlurEffect(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        // Averages a 5 by 5 grid of samples of the blended image spaced r/2 apart, so the grid
        // reaches r each way. r runs from 0 at both ends to 0.03 at progress 0.5, e.g. 0.015 at
        // progress 0.25.
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float progress;\n" +
                "highp vec4 sampleMix(highp vec2 uv)\n" +
                "{\n" +
                "return mix(texture2D(inputImageTexture,uv),texture2D(inputImageTexture2,uv),progress);\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "highp float r=(1.0-abs(2.0*progress-1.0))*0.03;\n" +
                "highp vec4 sum=vec4(0.0);\n" +
                "for(int i=-2;i<=2;i++){\n" +
                "for(int j=-2;j<=2;j++){\n" +
                "sum+=sampleMix(textureCoordinate+vec2(float(i),float(j))*r*0.5);\n" +
                "}\n" +
                "}\n" +
                "gl_FragColor=sum/25.0;\n" +
                "}\n";
    }
}
