package app.gpu.transition;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Hard-edged wipe: the second image covers the first from one edge as progress grows.
 * Direction 0 wipes from the left, 1 from the right, 2 from the top and any other value from the
 * bottom.
 */
public class WipeTransition extends TransitionFilter {
    private final int direction;
    private final int directionLocation;

    public WipeTransition(int direction, Context context, int transitionDirection) {
        super(context, transitionDirection);
        this.direction = direction;
        this.directionLocation = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float progress;\n" +
                "uniform highp int direction;\n" +
                "void main()\n" +
                "{\n" +
                "highp vec2 uv=textureCoordinate;\n" +
                "highp float edge;\n" +
                "if(direction==0){edge=uv.x;}\n" +
                "else if(direction==1){edge=1.0-uv.x;}\n" +
                "else if(direction==2){edge=1.0-uv.y;}\n" +
                "else{edge=uv.y;}\n" +
                "gl_FragColor=edge<progress?texture2D(inputImageTexture2,uv):texture2D(inputImageTexture,uv);\n" +
                "}\n";
    }

    @Override
    protected void setExtraUniforms() {
        super.setExtraUniforms();
        GLES20.glUniform1i(directionLocation, direction);
    }
}
