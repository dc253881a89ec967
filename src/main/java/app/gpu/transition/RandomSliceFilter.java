/*
 * Switches from the first image to the second in tilted random bands. Each pixel changes at its
 * own point in the transition while both images zoom slightly about a centre chosen per pixel.
 * Only the fragment shader is defined; the constructor passes its arguments to the superclass.
 */
package app.gpu.transition;

import android.content.Context;

public class RandomSliceFilter extends TransitionFilter {

    public RandomSliceFilter(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    /**
     * slices turns p by 0.2 rad, cuts it into count bands across the turned x, and hashes the band
     * index with a seed offset that differs per count, so the loop over i=1..4 mixes four band
     * patterns. v does not depend on progress, so the band layout holds still through the
     * transition. In pic, m1 is 1 and m2 is 2^-0.25≈0.84 when v is 0, and the values swap when v
     * is 1. Each image is therefore unscaled at its own end, and the output finishes on the plain
     * second image.
     */
    @Override
    String getFragmentShader(int transitionDirection) {
        // randomSlices averages the min and max band values of widths 2, 4, 6 and 8, giving each
        // pixel a threshold v in 0..1. b reaches 1 once sin(progress·π/2) exceeds v, which every
        // band does by progress 1. pic zooms each image about sp
        // and wraps with fract.
        return "" +
                "precision highp float;\n" +

                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +

                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform lowp float progress;\n" +

                "#define iTime progress\n" +
                "#define fragColor gl_FragColor\n" +
                "#define fragCoord textureCoordinate\n" +
                "#define iChannel0 inputImageTexture\n" +
                "#define iChannel1 inputImageTexture2\n" +
                "#define texture texture2D\n" +

                "const float seed=265.5;\n" +
                "const float rotAngle=0.2;\n" +
                "const float sliceCount=5.0;\n" +

                "float random(in vec2 st){\n" +
                "return fract(sin(dot(st.xy,\n" +
                "vec2(12.9798,78.323)))*\n" +
                "43758.5453234);\n" +
                "}\n" +

                "mat2 rot2m(float a){\n" +
                "float s=sin(a);\n" +
                "float c=cos(a);\n" +
                "return mat2(c,-s,s,c);\n" +
                "}\n" +

                "float slices(in vec2 p,float count){\n" +
                "p*=rot2m(rotAngle);\n" +
                "float x=p.x*count;\n" +
                "float v=random(vec2(floor(x))+seed*count*0.5);\n" +
                "return v;\n" +
                "}\n" +

                "float randomSlices(in vec2 p){\n" +
                "float s1=1.0,s2=0.0;\n" +
                "for(float i=1.0;i<sliceCount;++i){\n" +
                "float t=slices(p,2.0*i);\n" +
                "s1=min(s1,t);\n" +
                "s2=max(s2,t);\n" +
                "}\n" +
                "return(s1+s2)*0.5;\n" +
                "}\n" +

                "vec4 pic(float v,vec2 uv,vec2 sp){\n" +
                "float m1=(v+1.0);\n" +
                "m1=1.0/pow(m1,0.25);\n" +
                "float m2=(2.0-v);\n" +
                "m2=1.0/pow(m2,0.25);\n" +

                "vec2 uv1=(uv-sp)*m1+sp;\n" +
                "vec2 uv2=(uv-sp)*m2+sp;\n" +
                "vec4 colA=texture(iChannel0,fract(uv1));\n" +
                "vec4 colB=texture(iChannel1,fract(uv2));\n" +
                "return mix(colA,colB,v);\n" +
                "}\n" +

                "void main()\n" +
                "{\n" +
                "vec2 uv=fragCoord.xy;\n" +

                "float v=randomSlices(uv);\n" +
                "float b=smoothstep(0.0,v,sin(iTime*1.5707963));\n" +
                "vec2 sp=vec2(v,random(vec2(v)))*0.5;\n" +
                "fragColor=pic(b,uv,sp);\n" +
                "}\n";
    }
}
