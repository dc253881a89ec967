/*
 * Draws the input texture together with a second texture bound to texture unit 3, each with its
 * own texture coordinates. The input uses the caller's buffer, and the second texture uses a
 * buffer built from a rotation. The second texture comes from setSecondTexture or from a bitmap
 * uploaded on the GL thread at a later draw. Only a texture the filter created or was told it owns
 * is deleted on destroy. setFlipTextures swaps which texture and which coordinates go to the
 * primary and secondary samplers. A strength uniform is sent before each draw when the program
 * declares one.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.image.ImageUtils;
import app.gl.TextureRotationUtil;
import strings.StringDecoder;

public class ShaderFilter2 extends GPUImageFilter {
    protected static final String DEFAULT_VERTEX_SHADER = StringDecoder.decode("", "");
    protected int secondTexCoordAttrib;
    /**
     * A value of -1 means there is no second texture yet, and the queued bitmap upload runs only
     * in that state.
     */
    protected int secondTextureId = -1;
    protected int secondTextureUniform;
    protected float strength = 1.0f;
    protected int strengthUniform = -1;
    private Bitmap bitmap;
    private boolean flipTextures = false;
    private FloatBuffer textureCoordBuffer;
    private boolean recycleBitmap;       //是否回收bitmap
    private boolean ownsSecondTexture = false;

    public ShaderFilter2(Context context, String fragmentShader) {
        this(context, StringDecoder.decode("", ""), fragmentShader);
    }

    public ShaderFilter2(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        // The second texture's coordinates default to an unrotated, unflipped mapping.
        setRotation(Rotation.NORMAL, false, false);
    }

    /**
     * Binds the texture to unit 3 and points the second sampler at that unit. The coordinate
     * attribute is set only when the program declares it, that is, when its location is not -1.
     */
    protected void bindSecondTexture(int textureId, FloatBuffer textureBuffer) {
        if (this.secondTexCoordAttrib != -1) {
            GLES20.glEnableVertexAttribArray(this.secondTexCoordAttrib);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.secondTextureUniform, 3);
        if (this.secondTexCoordAttrib != -1) {
            ((Buffer) this.textureCoordBuffer).position(0);
            GLES20.glVertexAttribPointer(this.secondTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        }
    }

    public FloatBuffer getTextureCoordBuffer() {
        return this.textureCoordBuffer;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    /**
     * An invalid bitmap is ignored. The upload is queued for the next draw, and once a second
     * texture exists the queued task does nothing.
     */
    public void setBitmap(Bitmap bitmap, boolean recycle) {
        if (ImageUtils.isBitmapValid(bitmap)) {
            this.bitmap = bitmap;
            this.recycleBitmap = recycle;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (ShaderFilter2.this.secondTextureId == -1) {
                        // The bitmap may have become invalid between queueing the task and running
                        // it.
                        if (!ImageUtils.isBitmapValid(bitmap)) {
                            return;
                        }
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        ShaderFilter2.this.secondTextureId = OpenGlUtils.loadTexture(bitmap, -1, recycle);
                        // A texture created here is owned by the filter, so onDestroy deletes it.
                        ShaderFilter2.this.ownsSecondTexture = true;
                    }
                }
            });
        }
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotatedCoordinates = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // glVertexAttribPointer reads from a direct buffer in native byte order, at 4 bytes per
        // float.
        FloatBuffer asFloatBuffer = ByteBuffer.allocateDirect(rotatedCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) asFloatBuffer.put(rotatedCoordinates)).position(0);
        this.textureCoordBuffer = asFloatBuffer;
    }

    public void setFlipTextures(boolean flip) {
        this.flipTextures = flip;
    }

    /**
     * With ownsTexture true, this filter deletes the texture in onDestroy.
     */
    public void setSecondTexture(int textureId, boolean ownsTexture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        this.secondTextureId = textureId;
        this.ownsSecondTexture = ownsTexture;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.ownsSecondTexture) {
            OpenGlUtils.deleteTexture(this.secondTextureId);
        }
        // Resetting the id to -1 lets setBitmap upload again after a later onInit.
        this.secondTextureId = -1;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        int uniformTexture;
        FloatBuffer firstTextureBuffer;
        FloatBuffer secondTextureBuffer;
        // The program is made current before the pending tasks run, so queued uniform writes go to
        // this program.
        GLES20.glUseProgram(this.mGLProgId);
        runPendingOnDrawTasks();
        if (!this.mIsInitialized) {
            return;
        }
        ((Buffer) cubeBuffer).position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
        ((Buffer) textureBuffer).position(0);
        boolean flip = this.flipTextures;
        // For example, with flip true the caller's texture goes to unit 3 with the caller's
        // coordinates, and the second texture goes to unit 0 with the rotation coordinates.
        int firstTexture = flip ? this.secondTextureId : textureId;
        int secondTexture = flip ? textureId : this.secondTextureId;
        if (flip) {
            firstTextureBuffer = this.textureCoordBuffer;
        } else {
            firstTextureBuffer = textureBuffer;
        }
        if (flip) {
            secondTextureBuffer = textureBuffer;
        } else {
            secondTextureBuffer = this.textureCoordBuffer;
        }
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, firstTextureBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
        // Unit 0 is not bound when the caller passes -1 or the program has no input sampler.
        if (!(textureId == -1 || (uniformTexture = this.mGLUniformTexture) == -1)) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, firstTexture);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        onDrawArraysPre();
        // Runs after onDrawArraysPre has set the strength and before the draw call.
        bindSecondTexture(secondTexture, secondTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
        if (this.secondTexCoordAttrib != -1) {
            GLES20.glDisableVertexAttribArray(this.secondTexCoordAttrib);
        }
        // This unbinds from unit 3, which bindSecondTexture left as the active unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (this.strengthUniform != -1) {
            GLES20.glUniform1f(this.strengthUniform, this.strength);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Each location is -1 when the shader does not declare it, and that value disables the
        // matching step in the draw path.
        this.strengthUniform = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.secondTexCoordAttrib = GLES20.glGetAttribLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.secondTextureUniform = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        // Queues the upload again for a valid bitmap stored before init or before a destroy and
        // re-init.
        if (ImageUtils.isBitmapValid(this.bitmap)) {
            setBitmap(this.bitmap, this.recycleBitmap);
        }
    }
}
