/*
 * Swaps the first image for the second behind a ring that spreads from the frame centre, and each
 * pixel blends by a damped cosine once the ring reaches it. inputSize gives the frame in pixels,
 * so distance is measured with the aspect ratio kept. Only the fragment shader is defined here.
 */
package app.gpu.transition;

import android.content.Context;

public class WaveFilter extends TransitionFilter{

    public WaveFilter(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        // D runs from 0 at the centre to 1 at a corner, and frame_time is progress*2, so the
        // centre finishes at progress 0.5 and the corners at 1. Before the ring arrives, frac is 1
        // and the first image shows. For example, progress 0.25 and D 0.2 give pixel_time 0.3,
        // wave_height≈0.978, wave_scale 0.7 and frac≈0.68, which is mostly first image. For
        // progress up to 1, frame_time stays below period, so the flip branch does not run.
        return "" +
                "precision mediump float;\n" +

                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform float duration;\n" +

                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform lowp float progress;\n" +
                "uniform highp vec2 inputSize;\n" +

                "#define iTime progress\n" +
                "#define fragColor gl_FragColor\n" +
                "#define fragCoord textureCoordinate\n" +
                "#define iChannel0 inputImageTexture\n" +
                "#define iChannel1 inputImageTexture2\n" +
                "#define texture texture2D\n" +
                "#define iResolution inputSize\n" +

                "float freq=1.0;\n" +
                "float period=12.0;\n" +
                "float speed=2.0;\n" +
                "float fade=1.0;\n" +
                "float displacement=0.2;\n" +

                "void main()\n" +
                "{\n" +
                "vec2 fragCoord2=fragCoord*iResolution.xy;\n" +

                "vec2 R=iResolution.xy,\n" +
                "U=((2.*fragCoord2.xy)-R)/length(R),\n" +
                "T=fragCoord2/R.y;\n" +
                "float D=length(U);\n" +

                "float frame_time=mod(iTime*speed,period);\n" +
                "float pixel_time=max(0.0,frame_time-D);\n" +

                "float wave_height=(cos(pixel_time*freq)+1.0)/2.0;\n" +
                "float wave_scale=(1.0-min(1.0,pixel_time/fade));\n" +
                "float frac=wave_height*wave_scale;\n" +
                "if(mod(iTime*speed,period*2.0)>period)\n" +
                "{\n" +
                "frac=1.-frac;\n" +
                "}\n" +
                // Offset based on cirlce (frame_time = 0 ==> radius = 0)
                "vec2 tc=T+((U/D)*-((sin(pixel_time*freq)/fade)*wave_scale)*displacement);\n" +
                "fragColor=mix(\n" +
                "texture(iChannel1,fragCoord),\n" +
                "texture(iChannel0,fragCoord),\n" +
                "frac);\n" +
                "}\n";
    }
}
