/*
 * The transition code picks one of four bodies that is spliced into the shader's tone function;
 * TransitionFilter compiles the result and supplies progress.
 */
package app.gpu.transition;

import android.content.Context;

/**
 * Cross-blends the two images through a tone that is strongest half way: code 48 through grey,
 * 49 through sepia, 50 through the negative and 51 through a bright flash.
 */
public class ToneEffect extends TransitionFilter {

    public ToneEffect(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        String tone;
        switch (transitionDirection) {
            case 49:
                // Luminance with the 0.299, 0.587, 0.114 weights, then tinted per channel.
                tone = "highp float l=dot(c.rgb,vec3(0.299,0.587,0.114));\n" +
                        "return vec3(l*1.07,l*0.74,l*0.43);\n";
                break;
            case 50:
                tone = "return vec3(1.0)-c.rgb;\n";
                break;
            case 51:
                // Doubles each channel and adds 0.3, capped at 1: 0.2 becomes 0.7 and 0.4 becomes
                // 1.
                tone = "return min(c.rgb*2.0+0.3,vec3(1.0));\n";
                break;
            // Any code other than 49, 50 and 51 gets grey.
            default:
                tone = "highp float l=dot(c.rgb,vec3(0.299,0.587,0.114));\n" +
                        "return vec3(l);\n";
                break;
        }
        // The two images are blended by progress first, then pulled toward their tone by strength,
        // which is 0 at both ends and 1 half way; alpha stays that of the blend.
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float progress;\n" +
                "highp vec3 tone(highp vec4 c)\n" +
                "{\n" + tone + "}\n" +
                "void main()\n" +
                "{\n" +
                "highp vec4 c=mix(texture2D(inputImageTexture,textureCoordinate),texture2D(inputImageTexture2,textureCoordinate),progress);\n" +
                "highp float strength=1.0-abs(2.0*progress-1.0);\n" +
                "gl_FragColor=vec4(mix(c.rgb,tone(c),strength),c.a);\n" +
                "}\n";
    }
}
