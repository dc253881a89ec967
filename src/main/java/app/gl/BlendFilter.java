/*
 * Two-texture GPUImage filter that lays an overlay texture over a source and chooses per pixel by
 * the overlay's alpha; the vertex stage multiplies positions by uMVPMatrix.
 */
package app.gl;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;

public class BlendFilter extends TwoInputFilter {
    public BlendFilter(Context context) {
        // The fragment stage samples both textures at textureCoordinate. Overlay alpha above 0.99
        // replaces the source, and alpha below 0.01 keeps it. In between, an opaque source wins;
        // otherwise the colors are summed, so overlay (0.2,0,0,0.5) on source (0.3,0,0,0.5) gives
        // (0.5,0,0,1.0).
        super(context,"" +
                "attribute vec4 position;\n" +
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}","" +
                "precision highp float;" +
                "varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     vec4 srcColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     vec4 blendColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
                "     if(blendColor.a > 0.99){\n" +
                "        gl_FragColor = blendColor;\n" +
                "     }else if(blendColor.a < 0.01){\n" +
                "        gl_FragColor = srcColor;\n" +
                "     }else {\n" +
                "        gl_FragColor =srcColor.a == 1.0 ? srcColor : blendColor+ srcColor;\n" +
                "     }\n" +
                "}");
    }


}
