package app.gpu.transition;

import android.content.Context;

/**
 * Pixelates the first image into cells that grow until half way, where the second image takes
 * over and the cells shrink again. Code 52 uses square cells, 53 horizontal strips, 54 vertical
 * strips, 55 large and 56 small squares.
 */
public class MosaicEffect extends TransitionFilter {

    public MosaicEffect(Context context, int transitionDirection) {
        super(context, transitionDirection);
    }

    @Override
    String getFragmentShader(int transitionDirection) {
        String cells;
        switch (transitionDirection) {
            case 53:
                cells = "vec2(1.0,40.0)";
                break;
            case 54:
                cells = "vec2(40.0,1.0)";
                break;
            case 55:
                cells = "vec2(12.0,12.0)";
                break;
            case 56:
                cells = "vec2(48.0,48.0)";
                break;
            default:
                cells = "vec2(24.0,24.0)";
                break;
        }
        return "" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform highp float progress;\n" +
                "void main()\n" +
                "{\n" +
                "highp float strength=1.0-abs(2.0*progress-1.0);\n" +
                "highp vec2 count=max(" + cells + "*(1.0-strength*0.9),vec2(1.0));\n" +
                "highp vec2 uv=strength>0.02?(floor(textureCoordinate*count)+0.5)/count:textureCoordinate;\n" +
                "gl_FragColor=progress<0.5?texture2D(inputImageTexture,uv):texture2D(inputImageTexture2,uv);\n" +
                "}\n";
    }
}
