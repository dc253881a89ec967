/*
 * Opens the first image like a pair of doors from the vertical centre line while the second image
 * grows from the middle, with a dim mirror of it below on black. Only the fragment shader is
 * defined here; construction passes straight to the superclass.
 */
package app.gpu.transition;

import android.content.Context;

/**
 * 缩放转场
 */
public class DoorwayFilter extends TransitionFilter{

    public DoorwayFilter(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        // middleSlit is positive outside a gap of width progress. There, each door samples
        // 0.5*progress toward the centre, so the halves slide outward, and d squeezes their height
        // more near the gap. pto zooms the second image by size=3-2*progress, so it starts at a
        // third of the frame and fills it at progress 1. For example, at progress 0.5, x=0.9 gives
        // middleSlit 0.3 and pfr.x 0.65. The doors take priority over the second image. Where
        // neither is in bounds (the test is strict at both edges), bgColor shows black plus the
        // reflection.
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

                "float rand(vec2 co){\n" +
                "return fract(sin(dot(co.xy,vec2(12.9898,78.233)))*43758.5453);\n" +
                "}\n" +

                "const vec4 black=vec4(0.0,0.0,0.0,1.0);\n" +
                "const vec2 boundMin=vec2(0.0,0.0);\n" +
                "const vec2 boundMax=vec2(1.0,1.0);\n" +

                "bool inBounds(vec2 p){\n" +
                "return all(lessThan(boundMin,p))&&all(lessThan(p,boundMax));\n" +
                "}\n" +

                "vec2 project(vec2 p){\n" +
                "return p*vec2(1.0,-1.2)+vec2(0.0,-0.02);\n" +
                "}\n" +

                "vec4 bgColor(vec2 p,vec2 pto,float reflection){\n" +
                "vec4 c=black;\n" +
                "pto=project(pto);\n" +
                "if(inBounds(pto)){\n" +
                "c+=mix(black,texture(iChannel1,pto),reflection*mix(1.0,0.0,pto.y));\n" +
                "}\n" +
                "return c;\n" +
                "}\n" +

                "void main()\n" +
                "{\n" +
                "float reflection=0.4;\n" +
                "float perspective=0.4;\n" +
                "float depth=3.;\n" +

                "vec2 p=fragCoord;\n" +
                "vec2 pfr=vec2(-1.),pto=vec2(-1.);\n" +

                "float middleSlit=2.0*abs(p.x-0.5)-progress;\n" +
                "if(middleSlit>0.0){\n" +
                "pfr=p+(p.x>0.5?-1.0:1.0)*vec2(0.5*progress,0.0);\n" +
                  "float d=1.0/(1.0+perspective*progress*(1.0-middleSlit));\n" +
                  "pfr.y-=d/2.;\n" +
                  "pfr.y*=d;\n" +
                  "pfr.y+=d/2.;\n" +
                "}\n" +

                "float size=mix(1.0,depth,1.-progress);\n" +
                "pto=(p+vec2(-0.5,-0.5))*vec2(size,size)+vec2(0.5,0.5);\n" +

                "if(inBounds(pfr)){\n" +
                  "fragColor=texture(iChannel0,pfr);\n" +
                "}\n" +
                "else if(inBounds(pto)){\n" +
                  "fragColor=texture(iChannel1,pto);\n" +
                "}\n" +
                "else{\n" +
                  "fragColor=bgColor(p,pto,reflection);\n" +
                "}\n" +
                "}\n";
    }


}
