/*
 * Shares the base filter; the constructor's direction reaches the shader as an int uniform, which
 * setExtraUniforms sends after the base uniforms on every draw.
 */
package app.gpu.transition;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Both images move together: the first leaves the frame and the second follows it in.
 * Direction 0 moves them up, 1 down, 2 left and any other value right.
 */
public class DirectionalTransition extends TransitionFilter {
    private final int direction;
    private final int directionLocation;

    public DirectionalTransition(int direction, Context context, int transitionDirection) {
        super(context, transitionDirection);
        this.direction = direction;
        // Looked up after super(...), which has already linked the program.
        this.directionLocation = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        // p is the pixel's coordinate moved by progress along dir. While p stays in the unit
        // square the pixel shows the first image there; otherwise it shows the second at fract(p),
        // wrapped in from the opposite edge. E.g. direction 0 at progress 0.3: y 0.8 gives p.y 1.1
        // and samples the second image at y 0.1.
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float progress;\n" +
                "uniform highp int direction;\n" +
                "void main()\n" +
                "{\n" +
                "highp vec2 dir;\n" +
                "if(direction==0){dir=vec2(0.0,1.0);}\n" +
                "else if(direction==1){dir=vec2(0.0,-1.0);}\n" +
                "else if(direction==2){dir=vec2(-1.0,0.0);}\n" +
                "else{dir=vec2(1.0,0.0);}\n" +
                "highp vec2 p=textureCoordinate+progress*dir;\n" +
                "highp vec2 f=fract(p);\n" +
                "bool inside=p.x>=0.0&&p.x<=1.0&&p.y>=0.0&&p.y<=1.0;\n" +
                "gl_FragColor=inside?texture2D(inputImageTexture,f):texture2D(inputImageTexture2,f);\n" +
                "}\n";
    }

    @Override
    protected void setExtraUniforms() {
        super.setExtraUniforms();
        // notifyFrame has already called glUseProgram, so this int lands on this program.
        GLES20.glUniform1i(directionLocation, direction);
    }
}
