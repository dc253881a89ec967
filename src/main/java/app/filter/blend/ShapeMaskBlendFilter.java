/*
 * Draws a base texture through an inverse transform and cuts it by an optional shape's alpha and
 * by the alpha of a second, aspect-fitted texture, producing premultiplied output. Callers set the
 * transforms with setSrcMatrix, setAntiMatrix and setSizeAndAspect, each of which builds or
 * inverts a matrix and uploads it as a uniform. A shape texture can be supplied with
 * setShapeTexture. Output size must be known before setSizeAndAspect, because its matrix reads it.
 * onDraw binds the shape texture to unit 4 for the draw, and resetViewport gives a centred square
 * viewport matching the square space the aspect matrix assumes.
 */
package app.filter.blend;

import android.content.Context;
import android.opengl.GLES20;
import android.renderscript.Matrix4f;

import app.util.MatrixUtil;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;

/**
 * BaseLayer <— NewLayer
 */
public class ShapeMaskBlendFilter extends TwoInputFilter {

    protected int blendMatrixLoc;
    protected int srcMatrixLoc;
    protected int antiMatrixLoc;
    /**
     * -1 means no shape; onDraw then clears the flag, so the shader uses an alpha of 1 instead of
     * sampling a shape.
     */
    protected int shapeTexture = -1;
    private int shapeTextureLoc;
    private int needBlendAntiLoc;

    public ShapeMaskBlendFilter(Context context) {
        // Each output texel is mapped to clip space, pulled back through the inverse source and
        // shape matrices, and mapped to 0..1; texels whose source point falls outside 0..1 become
        // transparent. Base colour is scaled by shape alpha and by the blend texture's alpha,
        // whose lookup flips y. For base (0.8, 0.5, 0.2, 1.0), shape alpha 0.5 and blend alpha
        // 0.6, the result is (0.24, 0.15, 0.06, 0.3). The last three checks cap each colour
        // channel at alpha, keeping the result valid premultiplied colour.
        super(context, "" +
                "precision highp float;" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform int mNeedBlendAnti;\n" +
                "uniform mat4 mBlendMatrix;\n" +
                "uniform mat4 mSrcMatrix;\n" +
                "uniform mat4 mAntiMatrix;\n" +
                "void main()\n" +
                "{\n" +
                "     vec4 basecoordinate = vec4(textureCoordinate *2.0 -1.0, 0.0, 1.0) ;\n" +
                "     vec4 antiCoordinate = vec4(textureCoordinate *2.0 -1.0, 0.0, 1.0) ;\n" +

                "      basecoordinate = mSrcMatrix * basecoordinate  /2.0 + 0.5;\n" +
                "      antiCoordinate = mAntiMatrix * antiCoordinate  /2.0 + 0.5;\n" +
                "      if(basecoordinate.x <0.0 || basecoordinate.x >1.0 ||basecoordinate.y <0.0 || basecoordinate.y >1.0 ){  ;\n" +
                "            gl_FragColor = vec4(0);\n" +
                "            return;\n" +
                "      } \n" +

                "      float antiAlpha = 1.0 ;\n" +
                "      if(mNeedBlendAnti!=0 ){  \n" +
                "            vec4 shapeColor = texture2D(inputImageTexture3,antiCoordinate.xy);\n" +
                "            antiAlpha = shapeColor.a;\n" +
                "      } \n" +
                "     vec4 baseColor = texture2D(inputImageTexture,basecoordinate.xy) *antiAlpha;\n" +

                "     vec4 blendcoordinate = vec4(textureCoordinate2, 0.0, 1.0);\n" +
                "      blendcoordinate = mBlendMatrix * blendcoordinate  ;\n" +
                "     vec4 blendColor = texture2D(inputImageTexture2, vec2(blendcoordinate.x,1.0 -blendcoordinate.y));\n" +
                "    baseColor = baseColor * blendColor.a;\n" +
                "     if(baseColor.a < baseColor.r){           baseColor.r = baseColor.a;     }\n" +
                "     if(baseColor.a < baseColor.g){           baseColor.g = baseColor.a;     }\n" +
                "     if(baseColor.a < baseColor.b){           baseColor.b = baseColor.a;     }\n" +
                "    gl_FragColor =baseColor;\n" +
                "}");
    }


    /**
     * Builds the blend-texture transform for content of size width by height placed inside a
     * square whose side is the larger output dimension. The matrix is inverted before upload
     * because the shader maps output coordinates back into the texture.
     */
    private void applyAspectMatrix(int width, int height) {
        float[] identity = new float[16];

        MatrixUtil.setIdentity(identity);

        // The longer side of the content fills the square: 200 by 100 gives aspect 2 and scales y
        // by 0.5, while 100 by 200 scales x by 0.5.
        float aspect = width * 1f / height;
        int max = Math.max(mOutputWidth, mOutputHeight);
        // Offsets centre the output in the square, normalised by its side: a 1080 by 1920 output
        // gives max 1920, xOffset 420 / 1920 = 0.21875 and yOffset 0.
        float xOffset = (max - mOutputWidth) / 2f;
        float yOffset = (max - mOutputHeight) / 2f;

        xOffset = xOffset / max;
        yOffset = yOffset / max;
        if (aspect > 1) {
            MatrixUtil.scale(identity, 1, 1f / aspect, 1);
        } else {
            MatrixUtil.scale(identity, aspect, 1, 1);
        }

        MatrixUtil.translate(identity, xOffset, yOffset, 0);

        Matrix4f matrix4f = new Matrix4f(identity);
        matrix4f.inverse();
        identity = matrix4f.getArray();
        setUniformMatrix4f(blendMatrixLoc, identity);

    }

    /**
     * Records the frame for later draws and also binds it at once for any GL calls made before
     * onDraw.
     */
    public void bindOutputFrame(int mainFrameBuffer) {
        setOutputFrameBuffer(mainFrameBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mainFrameBuffer);
    }

    public void resetViewport() {
        int max = Math.max(mOutputWidth, mOutputHeight);
        // Offsets are zero or negative, so the square overhangs the shorter side equally. A 1080
        // by 1920 output yields viewport (-420, 0, 1920, 1920), matching the offsets in
        // applyAspectMatrix. Integer division truncates, so an odd difference leaves the square
        // half a pixel off centre.
        int xOffset = (mOutputWidth - max) / 2;
        int yOffset = (mOutputHeight - max) / 2;
        GLES20.glViewport(xOffset, yOffset, max, max);
    }

    /**
     * The inverse is uploaded because the shader takes output positions back into shape
     * coordinates.
     */
    public void setAntiMatrix(float[] mMvpMatrix) {
        Matrix4f matrix4f = new Matrix4f(mMvpMatrix);
        matrix4f.inverse();

        mMvpMatrix = matrix4f.getArray();


        setUniformMatrix4f(antiMatrixLoc, mMvpMatrix);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer);

        // The shape binding is queued rather than done directly, so it runs with the pending draw
        // tasks for this draw while the program is in use.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (shapeTexture != -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shapeTexture);
                    GLES20.glUniform1i(shapeTextureLoc, 4);
                    setInteger(needBlendAntiLoc, 1);
                } else {
                    setInteger(needBlendAntiLoc, 0);
                }
            }
        });
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations are read after super.onInit has set up the program; a uniform the shader lacks
        // yields -1.
        blendMatrixLoc = GLES20.glGetUniformLocation(mGLProgId, "mBlendMatrix");
        srcMatrixLoc = GLES20.glGetUniformLocation(mGLProgId, "mSrcMatrix");
        antiMatrixLoc = GLES20.glGetUniformLocation(mGLProgId, "mAntiMatrix");
        shapeTextureLoc = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        needBlendAntiLoc = GLES20.glGetUniformLocation(getProgram(), "mNeedBlendAnti");
    }

    /**
     * Same inversion as setAntiMatrix, applied here to the base texture lookup.
     */
    public void setSrcMatrix(float[] mMvpMatrix) {
        Matrix4f matrix4f = new Matrix4f(mMvpMatrix);
        matrix4f.inverse();

        mMvpMatrix = matrix4f.getArray();
        setUniformMatrix4f(srcMatrixLoc, mMvpMatrix);
    }

    /**
     * Only the id is stored; the actual binding to unit 4 happens in onDraw. Passing -1 draws
     * without a shape.
     */
    public void setShapeTexture(int shapeTextureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        shapeTexture = shapeTextureId;

    }

    /**
     * The frame texture becomes the second input, whose alpha masks the base; width and height
     * describe that frame's content for the aspect fit.
     */
    public void setSizeAndAspect(int mainFrameTexture, int width, int height) {
        setTexture(mainFrameTexture, true);
        applyAspectMatrix(width, height);
    }

    @Override
    public void setMvpMatrix(float[] mMvpMatrix) {
        // The matrix is stored even when the uniform is absent and is uploaded only when the
        // program has an MVP uniform location.
        this.mMvpMatrix = mMvpMatrix;
        if (mGLUniformMVPMatrix != -1) {
            setUniformMatrix4f(mGLUniformMVPMatrix, mMvpMatrix);
        }
    }
}
