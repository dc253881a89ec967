/*
 * Reveals the second texture through a circle that grows from the frame centre. progress sets the
 * radius, and ratio stretches x so the circle stays round on a frame that is not square. Only the
 * shader text is defined here; the constructor passes its arguments to the superclass.
 */
package app.gpu.transition;

import android.content.Context;

/**
 * 揭示转场
 */
public class CircleRevealFilter extends TransitionFilter{

    public CircleRevealFilter(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        // Inside radius-0.001 the clamped mixValue is 0 and the pixel shows inputImageTexture2;
        // outside radius+0.001 it shows the first texture. At progress 1 the radius equals the
        // corrected distance to a corner, so with ratio 1 it reaches sqrt(2)/2≈0.707 and covers
        // the whole frame.
        return "" +
                "precision highp float;\n" +

                "varying highp vec2 textureCoordinate;\n" +
                "uniform float progress;\n" +
                "uniform float ratio;\n" +

                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +

                "float cross2d(vec2 a,vec2 b)\n" +
                "{\n" +
                "return sqrt((a.x-b.x)*(a.x-b.x)+(a.y-b.y)*(a.y-b.y));\n" +
                "}\n" +

                "void main()\n" +
                "{\n" +
                "highp float radius=progress*sqrt(1.0+ratio*ratio)/2.0;\n" +
                "vec2 coord=vec2((textureCoordinate.x-0.5)*ratio+0.5,textureCoordinate.y);\n" +
                "highp float distance=cross2d(coord,vec2(0.5,0.5));\n" +
                "highp float mixValue=(distance-(radius-0.001))/(0.001+0.001);\n" +

                "mixValue=min(mixValue,1.);\n" +
                "mixValue=max(mixValue,0.);\n" +

                "gl_FragColor=mix(texture2D(inputImageTexture,textureCoordinate),texture2D(inputImageTexture2,textureCoordinate),1.-mixValue);\n" +
                "}\n";
    }


}
