/*
 * Supplies only the fragment shader; the base filter feeds it progress.
 */
package app.gpu.transition;

import android.content.Context;

/**
 * Cross-blends the two images while a ripple bends the picture; the ripple is strongest half way.
 */
public class DistortEffect extends TransitionFilter {

    public DistortEffect(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        // strength rises from 0 at both ends to 1 at progress 0.5, where each axis is shifted by a
        // sine or cosine wave of amplitude 0.03. The clamp keeps shifted samples inside the
        // textures, repeating edge pixels.
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float progress;\n" +
                "void main()\n" +
                "{\n" +
                "highp float strength=1.0-abs(2.0*progress-1.0);\n" +
                "highp vec2 uv=textureCoordinate;\n" +
                "uv.x+=sin(uv.y*20.0+progress*12.0)*0.03*strength;\n" +
                "uv.y+=cos(uv.x*20.0+progress*12.0)*0.03*strength;\n" +
                "uv=clamp(uv,0.0,1.0);\n" +
                "gl_FragColor=mix(texture2D(inputImageTexture,uv),texture2D(inputImageTexture2,uv),progress);\n" +
                "}\n";
    }
}
