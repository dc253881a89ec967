package app.gpu.transition;

import android.content.Context;

/**
 * Turns the frame about its vertical axis: the first image narrows to an edge by half way and the
 * second widens from it, the far side shrinking for depth.
 */
public class PerspectiveFlipTransition extends TransitionFilter {

    public PerspectiveFlipTransition(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float progress;\n" +
                "void main()\n" +
                "{\n" +
                "highp float w=max(abs(cos(progress*3.14159265)),0.001);\n" +
                "highp float x=(textureCoordinate.x-0.5)/w+0.5;\n" +
                "highp float side=progress<0.5?x:1.0-x;\n" +
                "highp float depth=1.0-0.2*(1.0-w)*side;\n" +
                "highp float y=(textureCoordinate.y-0.5)/depth+0.5;\n" +
                "if(x<0.0||x>1.0||y<0.0||y>1.0){gl_FragColor=vec4(0.0,0.0,0.0,1.0);}\n" +
                "else if(progress<0.5){gl_FragColor=texture2D(inputImageTexture,vec2(x,y));}\n" +
                "else{gl_FragColor=texture2D(inputImageTexture2,vec2(x,y));}\n" +
                "}\n";
    }
}
