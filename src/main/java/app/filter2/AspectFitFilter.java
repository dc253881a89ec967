/*
 * Draws a two-input shader into a square area that covers the output, and maps a frame of any
 * aspect ratio into it through inverted matrices, with an optional mask on texture unit 4. onInit
 * looks up the uniform locations that setFrameSize, setTextureMatrix, setOverlayMatrix and
 * setMvpMatrix later write, so it must run before them. onDraw binds the output framebuffer and
 * sets the mask uniforms at draw time.
 */
package app.filter2;

import android.content.Context;
import android.opengl.GLES20;
import android.renderscript.Matrix4f;

import app.util.MatrixUtils;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;

import strings.StringDecoder;

public class AspectFitFilter extends TwoInputFilter {

    protected int aspectMatrixLocation;
    protected int textureMatrixLocation;
    protected int overlayMatrixLocation;

    private int maskTextureLocation;
    private int maskEnabledLocation;

    /**
     * -1 marks no mask; any other value is bound to texture unit 4 on each draw.
     */
    protected int maskTexture = -1;

    public AspectFitFilter(Context context) {
        super(context, StringDecoder.decode("",
                ""));
    }

    /**
     * Scales the frame's shorter axis by the aspect ratio and offsets by the fraction of the
     * square that lies outside the output, then uploads the inverse of that matrix. Example: a
     * 1920x1080 frame gives aspect 1.778, so y scales by 0.5625; a 1080x1920 output gives size
     * 1920, posX 420, tu 0.21875 and tv 0.
     */
    private void applyAspectMatrix(int frameWidth, int frameHeight) {
        float []scaleMatrix = new float[16];
        MatrixUtils.setIdentity(scaleMatrix);
        float aspect = frameWidth * 1.0f / frameHeight;

        int size = Math.max(mOutputWidth, mOutputHeight);
        float posX = (size - mOutputWidth) / 2f;
        float tu = posX / (float) size;
        float posY = (size - mOutputHeight) / 2f;
        float tv = posY / (float) size;

        if (aspect > 1.0f) {
            MatrixUtils.scale(scaleMatrix, 1, 1f/aspect, 1);
        } else {
            MatrixUtils.scale(scaleMatrix, aspect, 1, 1);
        }
        MatrixUtils.translate(scaleMatrix, tu, tv, 0);

        Matrix4f matrix4f = new Matrix4f(scaleMatrix);
        matrix4f.inverse();
        scaleMatrix = matrix4f.getArray();
        setUniformMatrix4f(aspectMatrixLocation, scaleMatrix);
    }

    public void bindOutputFramebuffer(int framebufferId) {
        setOutputFrameBuffer(framebufferId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    }

    public void setSquareViewport() {
        int size = Math.max(mOutputWidth, mOutputHeight);
        // The offset is negative on the shorter side, which centres the square over the output,
        // e.g. a 1080x1920 output gets a 1920x1920 viewport at (-420, 0), matching the tu/tv
        // offsets in applyAspectMatrix.
        GLES20.glViewport((mOutputWidth-size)/2, (mOutputHeight-size)/2, size, size);
    }

    public void setOverlayMatrix(float []matrix) {
        Matrix4f matrix4f = new Matrix4f(matrix);
        matrix4f.inverse();
        matrix = matrix4f.getArray();
        setUniformMatrix4f(overlayMatrixLocation, matrix);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer);

       // Queued with runOnDraw so the mask uniforms are written while the draw runs its pending
       // tasks, with maskTexture checked again on every frame.
       runOnDraw(new Runnable() {
           @Override
           public void run() {
               if (maskTexture != -1) {
                   GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                   GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
                   GLES20.glUniform1i(maskTextureLocation, 4);
                   setInteger(maskEnabledLocation, 1);
               } else {
                   setInteger(maskEnabledLocation, 0);
               }
           }
       });
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        aspectMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("",""));
        textureMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("",""));
        overlayMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("",""));
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("",""));
        maskEnabledLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("",""));
    }

    public void setTextureMatrix(float []matrix) {
        Matrix4f matrix4f = new Matrix4f(matrix);
        matrix4f.inverse();
        matrix = matrix4f.getArray();
        setUniformMatrix4f(textureMatrixLocation, matrix);
    }

    public void setMaskTexture(int texture) {
        // Only records the id and selects unit 4; the texture is bound and the mask enabled later,
        // inside onDraw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        this.maskTexture = texture;
    }

    // Sets the input and scales a frameWidth x frameHeight frame to fit the square output
    public void setFrameSize(int frameSize, int frameWidth, int frameHeight) {
        setTexture(frameSize, true);
        // Reads mOutputWidth and mOutputHeight, so the output size must be set before this call.
        applyAspectMatrix(frameWidth, frameHeight);
    }

    @Override
    public void setMvpMatrix(float[] matrix) {
        mMvpMatrix = matrix;
        // A location of -1 means the program has no such uniform, so the matrix is only stored.
        if (mGLUniformMVPMatrix != -1)
            setUniformMatrix4f(mGLUniformMVPMatrix, matrix);
    }

    public static final String shaderSource = StringDecoder.decode("",
            ""
    );

}
