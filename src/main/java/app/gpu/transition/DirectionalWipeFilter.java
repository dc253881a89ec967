/*
 * Wipes to the second texture in ten stripes, like blinds, and each stripe fills as a soft front
 * moves across the frame. direction picks the axis the front runs along. The constructor stores
 * direction and looks up its uniform. getFragmentShader supplies shader text for
 * transitionDirection 1006 or 1007, and setExtraUniforms uploads direction on top of what the
 * superclass sets.
 */
package app.gpu.transition;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Transition Effect：：DirectionalWipe
 */
public class DirectionalWipeFilter extends TransitionFilter{
    /**
     * Value sent to the shader's direction uniform; 1 makes the wipe run along y, and any other
     * value makes it run along x.
     */
    private int direction;

    private int directionLocation;

    public DirectionalWipeFilter(int direction, Context context, int transitionDirection) {
        super(context, transitionDirection);
        this.direction = direction;
        // Looked up after super(...) returns, so it reads program as the superclass constructor
        // left it.
        this.directionLocation = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        String result = "";

        if(1006 == transitionDirection) {
            // REV_VEC2 flips y before transition, and getFromColor/getToColor flip it back, so
            // sampling happens at the incoming coordinate. pr is 1 ahead of the front and 0 behind
            // it, and a pixel shows the second image once fract(count*point) reaches pr. At
            // progress 0, pr is 1 everywhere, so only the first image shows. At progress 1,
            // point-1.5 is at most -0.5, so pr is 0 and only the second image shows. For example,
            // point 0.25 at progress 0.3 gives pr≈0.648 against fract 0.5, so the pixel still
            // shows the first image.
            result = "" +
                    "precision highp float;\n" +

                    "varying highp vec2 textureCoordinate;\n" +
                    "varying highp vec2 textureCoordinate2;\n" +

                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform lowp float progress;\n" +
                    "uniform highp int direction;\n" +

                    "#define fragColor gl_FragColor\n" +
                    "#define fragCoord textureCoordinate\n" +
                    "#define texture texture2D\n" +

                    "#define gl_FragColor fragColor\n" +

                    "#define REV_VEC2(p)vec2(p.x,1.0-p.y)\n" +
                    "#define getFromColor(coord)texture(inputImageTexture,REV_VEC2(coord))\n" +
                    "#define getToColor(coord)texture(inputImageTexture2,REV_VEC2(coord))\n" +

                    "#define count 10.0\n" +
                    "#define smoothness 0.5\n" +

                    "highp vec4 transition(highp vec2 p){\n" +
                    "float point=p.x;\n" +
                    "if(direction==1){\n" +
                    "point=p.y;\n" +
                    "}\n" +
                    "highp float pr=smoothstep(-smoothness,0.0,point-progress*(1.0+smoothness));\n" +
                    "highp float s=step(pr,fract(count*point));\n" +
                    "return mix(getFromColor(p),getToColor(p),s);\n" +
                    "}\n" +

                    "void main()\n" +
                    "{\n" +
                    "gl_FragColor=transition(REV_VEC2(fragCoord.xy));\n" +
                    "}\n";
        }
        else if(1007 == transitionDirection) {
            // Builds the same shader source as the 1006 branch.
            result = "" +
                    "precision highp float;\n" +

                    "varying highp vec2 textureCoordinate;\n" +
                    "varying highp vec2 textureCoordinate2;\n" +

                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform lowp float progress;\n" +
                    "uniform highp int direction;\n" +

                    "#define fragColor gl_FragColor\n" +
                    "#define fragCoord textureCoordinate\n" +
                    "#define texture texture2D\n" +

                    "#define gl_FragColor fragColor\n" +

                    "#define REV_VEC2(p)vec2(p.x,1.0-p.y)\n" +
                    "#define getFromColor(coord)texture(inputImageTexture,REV_VEC2(coord))\n" +
                    "#define getToColor(coord)texture(inputImageTexture2,REV_VEC2(coord))\n" +

                    "#define count 10.0\n" +
                    "#define smoothness 0.5\n" +

                    "highp vec4 transition(highp vec2 p){\n" +
                    "float point=p.x;\n" +
                    "if(direction==1){\n" +
                    "point=p.y;\n" +
                    "}\n" +
                    "highp float pr=smoothstep(-smoothness,0.0,point-progress*(1.0+smoothness));\n" +
                    "highp float s=step(pr,fract(count*point));\n" +
                    "return mix(getFromColor(p),getToColor(p),s);\n" +
                    "}\n" +

                    "void main()\n" +
                    "{\n" +
                    "gl_FragColor=transition(REV_VEC2(fragCoord.xy));\n" +
                    "}\n";
        }
        // Stays empty when transitionDirection is neither 1006 nor 1007.
        return result;
    }

    /**
     * Calls the superclass first, then sends direction as an int to the location found in the
     * constructor.
     */
    @Override
    protected void setExtraUniforms() {
        super.setExtraUniforms();
        GLES20.glUniform1i(directionLocation, direction);
    }
}
