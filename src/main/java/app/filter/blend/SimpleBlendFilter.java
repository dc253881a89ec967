/*
 * Adds a second texture onto the input inside an aspect-fitted region and passes the input through
 * everywhere else. The fitting matrix is recomputed whenever the output size changes, then
 * inverted and uploaded to the shader. The shader maps each output texel into the second texture
 * and keeps the base colour when the mapped point falls outside 0..1.
 */
package app.filter.blend;

import android.content.Context;
import android.opengl.GLES20;
import android.renderscript.Matrix4f;

import app.util.MatrixUtil;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;

public class SimpleBlendFilter extends TwoInputFilter {
    protected int blendMatrixLoc;
    private float[] blendMatrix = new float[16];

    public SimpleBlendFilter(Context context) {
        // Inside the region the blend is purely additive per channel, with no alpha weighting, so
        // overlapping colours sum.
        super(context, "" +
                "precision highp float;" +
                "varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform mat4 mBlendMatrix;\n" +
                " void main()\n" +
                " {\n" +
                "     vec4 baseColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                "     vec4 blendcoordinate = vec4(textureCoordinate2, 0.0, 1.0);\n" +
                "      blendcoordinate = mBlendMatrix * blendcoordinate;\n" +
                "      if(blendcoordinate.x <0.0 || blendcoordinate.x >1.0 ||blendcoordinate.y <0.0 || blendcoordinate.y >1.0 ){  ;\n" +
                "            gl_FragColor = baseColor;\n" +
                "            return;\n" +
                "      } \n" +
                "     vec4 blendColor = texture2D(inputImageTexture2, blendcoordinate.xy);\n" +
                "      gl_FragColor = baseColor + blendColor;\n" +
                " }");
    }

    /**
     * For portrait outputs the fitted region is also shifted in x by (1 - 1/aspect) / 2. For
     * example, a 1080 by 2160 output has aspect 0.5 and a shift of (1 - 2) / 2 = -0.5.
     */
    private void applyBlendAspect() {
        float aspect = mOutputWidth * 1f / mOutputHeight;

        MatrixUtil.fitAspect(aspect, 1f, true, blendMatrix);
        if (aspect < 1) {
            MatrixUtil.translate(blendMatrix, (1f - 1f / aspect) / 2f, 0, 0);
        }

        // Inverted because the shader maps output coordinates into the blend texture, not the
        // other way round.
        Matrix4f matrix4f = new Matrix4f(blendMatrix);

        matrix4f.inverse();

        float[] inverted = matrix4f.getArray();

        setUniformMatrix4f(blendMatrixLoc, inverted);
    }

    @Override
    public void onInit() {
        super.onInit();
        blendMatrixLoc = GLES20.glGetUniformLocation(mGLProgId, "mBlendMatrix");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The base class stores the new size first, and applyBlendAspect then reads it.
        super.onOutputSizeChanged(width, height);
        applyBlendAspect();
    }
}
