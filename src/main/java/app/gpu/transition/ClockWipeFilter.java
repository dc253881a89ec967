/*
 * Sweeps the second texture in by angle around the frame centre. Each pixel gets a threshold from
 * its angle and switches once a phase driven by progress passes that threshold. Only the fragment
 * shader is defined; the constructor hands its arguments to the superclass.
 */
package app.gpu.transition;

import android.content.Context;

public class ClockWipeFilter extends TransitionFilter {

    public ClockWipeFilter(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }


    @Override
    String getFragmentShader(int transitionDirection) {
        // rule maps atan's -π..π range onto 0..1, so the sweep starts where the angle is -π. phase
        // runs from 0 to 1.1, so at progress 1 it clears rule+vague for every rule up to 1 and all
        // pixels show dst. With delay 0, p0 equals p1 and the white term drops out. For example,
        // rule 0.5 at progress 0.5 gives phase 0.55 and p0=0.5, an even blend.
        return "" +
                "precision mediump float;\n" +

                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform float duration;\n" +

                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform lowp float progress;\n" +

                "#define iTime progress\n" +
                "#define fragColor gl_FragColor\n" +
                "#define fragCoord textureCoordinate\n" +
                "#define iChannel0 inputImageTexture\n" +
                "#define iChannel1 inputImageTexture2\n" +
                "#define texture texture2D\n" +

                "vec4 rule(vec2 coord)\n" +
                "{\n" +
                "vec2 uv2=coord-vec2(0.5,0.5);\n" +
                "float angle=atan(uv2.y,uv2.x);\n" +
                "float c=angle/2.0/3.1416+0.5;\n" +
                "return vec4(c,c,c,1);\n" +
                "}\n" +

                "void main()\n" +
                "{\n" +
                "vec2 uv=fragCoord;\n" +
                "vec4 src=texture(iChannel0,uv);\n" +
                "vec4 dst=texture(iChannel1,uv);\n" +

                "vec4 white=vec4(1.0);\n" +

                "float rule=rule(uv).g;\n" +

                "float vague=0.1;\n" +
                "float delay=0.;\n" +

                "float phase=progress*(1.0+vague+delay);\n" +

                "float p0=smoothstep(rule,rule+vague,phase);\n" +
                "float p1=smoothstep(rule+delay,rule+vague+delay,phase);\n" +

                "fragColor=src*(1.0-p0)+white*(p0-p1)+dst*p1;\n" +
                "}\n";
    }


}
