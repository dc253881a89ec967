/*
 * Supplies only a fragment shader, which the base filter compiles and drives with progress.
 */
package app.gpu.transition;

import android.content.Context;

/**
 * Peels the first image off from the bottom-right corner along a diagonal fold, uncovering the
 * second; the fold line is shaded.
 */
public class CurlTransition extends TransitionFilter {

    public CurlTransition(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        // d runs from 0 at uv (0,1) to 1 at uv (1,0), and the fold moves from 1 toward 0, passing
        // 0 near progress 0.91, so the end shows only the second image. Past the fold, a band 0.08
        // wide shows the first image mirrored and lightened where the mirror stays inside;
        // elsewhere the second image darkens from 0.6 at the fold to full at 0.1 beyond it.
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float progress;\n" +
                "void main()\n" +
                "{\n" +
                "highp vec2 uv=textureCoordinate;\n" +
                "highp float d=(uv.x+(1.0-uv.y))*0.5;\n" +
                "highp float fold=1.0-progress*1.1;\n" +
                "if(d<fold){gl_FragColor=texture2D(inputImageTexture,uv);}\n" +
                "else{\n" +
                "highp float back=d-fold;\n" +
                "highp vec2 mirrored=uv-vec2(back,-back)*2.0;\n" +
                "bool onBack=back<0.08&&mirrored.x>=0.0&&mirrored.y<=1.0;\n" +
                "highp vec4 c=onBack?texture2D(inputImageTexture,mirrored)*0.7+vec4(0.2):texture2D(inputImageTexture2,uv);\n" +
                "highp float shade=onBack?1.0:clamp(0.6+back*4.0,0.0,1.0);\n" +
                "gl_FragColor=vec4(c.rgb*shade,1.0);\n" +
                "}\n" +
                "}\n";
    }
}
