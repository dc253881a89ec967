/*
 * Fades the first image into a solid colour, then fades the colour into the second image. The
 * constructor stores the packed colour and looks up fadeColor, getFragmentShader picks the source
 * by transitionDirection, and setExtraUniforms converts the colour and sends it.
 */
package app.gpu.transition;

import android.content.Context;
import android.opengl.GLES20;

public class FadeColorFilter extends TransitionFilter {
    /**
     * Packed colour int; only its low 24 bits, read as 0xRRGGBB, reach the shader.
     */
    private int color;

    private int colorLocation;

    public FadeColorFilter(int color, Context context, int transitionDirection) {
        super(context, transitionDirection);
        this.color = color;
        // Looked up after super(...) so that it reads program as the superclass constructor left
        // it.
        this.colorLocation = GLES20.glGetUniformLocation(program, "fadeColor");
    }


    @Override
    String getFragmentShader(int transitionDirection) {
        String result = "";

        if(2 == transitionDirection) {
            // The weight on the image is |progress-0.5|*2. So progress 0 is all first image, 0.5
            // is pure fadeColor and 1 is all second image; at 0.25 the pixel is half first image
            // and half colour.
            result = "" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform highp float progress;\n" +

                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform highp vec4 fadeColor;\n" +


                    "void main()\n" +
                    "{\n" +
                    "if(progress<0.5){\n" +
                    "gl_FragColor=texture2D(inputImageTexture,textureCoordinate);\n" +
                    "gl_FragColor=fadeColor*(1.-(0.5-progress)*2.)+(0.5-progress)*2.*gl_FragColor;\n" +
                    "}else{\n" +
                    "gl_FragColor=texture2D(inputImageTexture2,textureCoordinate);\n" +
                    "gl_FragColor=fadeColor*(1.-(progress-0.5)*2.)+(progress-0.5)*2.*gl_FragColor;\n" +
                    "}\n" +
                    "}\n";
        }
        else if(3 == transitionDirection) {
            // Same source as the branch for 2.
            result = "" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform highp float progress;\n" +

                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform highp vec4 fadeColor;\n" +


                    "void main()\n" +
                    "{\n" +
                    "if(progress<0.5){\n" +
                    "gl_FragColor=texture2D(inputImageTexture,textureCoordinate);\n" +
                    "gl_FragColor=fadeColor*(1.-(0.5-progress)*2.)+(0.5-progress)*2.*gl_FragColor;\n" +
                    "}else{\n" +
                    "gl_FragColor=texture2D(inputImageTexture2,textureCoordinate);\n" +
                    "gl_FragColor=fadeColor*(1.-(progress-0.5)*2.)+(progress-0.5)*2.*gl_FragColor;\n" +
                    "}\n" +
                    "}\n";
        }
        // Empty when transitionDirection is neither 2 nor 3.
        return result;
    }

    @Override
    protected void setExtraUniforms() {
        super.setExtraUniforms();
        // The alpha byte is masked out, and alpha is sent as 1. For example, 0xFF336699 gives 51,
        // 102 and 153, uploaded as 0.2, 0.4 and 0.6.
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        GLES20.glUniform4f(colorLocation, red / 255.0f, green / 255.0f, blue / 255.0f, 1.0f);
    }
}
