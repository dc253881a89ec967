package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl.ImageUtils;
import app.gl.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base for filters that combine the main input with a second texture, which is bound on texture
 * unit 3. The second texture comes either from a bitmap uploaded lazily on the draw thread or from
 * an external id given to setTexture. Its coordinates come from a buffer built by setRotation. The
 * flipped flag swaps the two inputs and their coordinate buffers. ownsTexture decides whether
 * onDestroy deletes the second texture. onInit re-queues a held bitmap so a re-initialized program
 * gets it uploaded again.
 */
public class TwoInputFilter extends GPUImageFilter {

    /**
     * -1 when the shader has no "alpha" uniform; onDrawArraysPre then skips it.
     */
    protected int alphaLocation = -1;
    protected int inputImageTexture2Location;
    protected int inputTextureCoordinate2Location;
    protected float alpha = 1.0f;
    /**
     * -1 means no second texture; setBitmap uploads only while this is -1, and onDestroy resets
     * it.
     */
    protected int textureId = -1;
    private Bitmap bitmap;
    private boolean flipped = false;
    private boolean ownsTexture = false;
    private boolean recycleBitmap;
    private FloatBuffer textureBuffer;

    public TwoInputFilter(Context context, String fragmentShader) {
        this(context, "" +
                "attribute vec4 position;\n" +
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader);
    }

    public TwoInputFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    // binds the second input on texture unit 3
    protected void bindSecondTexture(int textureId, FloatBuffer buffer) {
        // -1 means the shader lacks the second coordinate attribute; enabling and pointing at it
        // are then skipped.
        if (this.inputTextureCoordinate2Location != -1) {
            GLES20.glEnableVertexAttribArray(this.inputTextureCoordinate2Location);
        }
        // Unit 0 is kept for the main input.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.inputImageTexture2Location, 3);
        if (this.inputTextureCoordinate2Location != -1) {
            this.textureBuffer.position(0);
            GLES20.glVertexAttribPointer(this.inputTextureCoordinate2Location, 2, GLES20.GL_FLOAT, false, 0, buffer);
        }
    }

    public FloatBuffer getTextureBuffer() {
        return this.textureBuffer;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBitmap(final Bitmap bitmap, final boolean recycle) {
        // Invalid bitmaps are ignored and any earlier bitmap is kept.
        if (ImageUtils.isBitmapValid(bitmap)) {
            this.bitmap = bitmap;
            this.recycleBitmap = recycle;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // A texture already held is kept, so a later bitmap is not uploaded until
                    // onDestroy resets the id to -1.
                    if (TwoInputFilter.this.textureId == -1) {
                        if (ImageUtils.isBitmapValid(bitmap)) {
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                            // The uploaded texture is created here, so it is marked as owned and
                            // deleted in onDestroy.
                            TwoInputFilter.this.textureId = OpenGlUtils.loadTexture(bitmap, -1, recycle);
                            TwoInputFilter.this.ownsTexture = true;
                        }
                    }
                }
            });
        }
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Four bytes per float; a direct buffer in native order is what glVertexAttribPointer
        // reads.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(coords).position(0);
        this.textureBuffer = buffer;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setTexture(int textureId, boolean shouldDelete) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        this.textureId = textureId;
        // With shouldDelete false the caller keeps ownership and onDestroy only forgets the id.
        this.ownsTexture = shouldDelete;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only textures this filter created, or was told to delete, are freed.
        if (this.ownsTexture) {
            OpenGlUtils.deleteTexture(this.textureId);
        }
        this.textureId = -1;
    }

    @Override
    public void onDraw(int inputTextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program must be current before pending tasks run, since those tasks may set its
        // uniforms.
        GLES20.glUseProgram(this.mGLProgId);
        runPendingOnDrawTasks();
        if (this.mIsInitialized) {
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
            textureBuffer.position(0);
            int finalInputTextureId = inputTextureId;
            int finalInputTextureId2 = this.textureId;
            FloatBuffer finalInputTextureBuffer = textureBuffer;
            FloatBuffer finalInputTextureBuffer2 = this.textureBuffer;
            // Flipping makes the stored texture the main input on unit 0 and the caller's texture
            // the second input on unit 3, each with its own coordinate buffer.
            if (this.flipped) {
                finalInputTextureId = this.textureId;
                finalInputTextureId2 = inputTextureId;
                finalInputTextureBuffer = this.textureBuffer;
                finalInputTextureBuffer2 = textureBuffer;
            }
            GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, finalInputTextureBuffer);
            GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
            // The check uses the caller's id even when flipped; a caller id of -1 leaves unit 0 as
            // it was.
            if (!(inputTextureId == -1 || this.mGLUniformTexture == -1)) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, finalInputTextureId);
                GLES20.glUniform1i(this.mGLUniformTexture, 0);
            }
            // Sets the alpha uniform before the second texture is bound and the quad is drawn.
            onDrawArraysPre();
            bindSecondTexture(finalInputTextureId2, finalInputTextureBuffer2);
            // 4 vertices make one quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
            GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
            if (this.inputTextureCoordinate2Location != -1) {
                GLES20.glDisableVertexAttribArray(this.inputTextureCoordinate2Location);
            }
            // Unbinds from the active unit, which is unit 3 after bindSecondTexture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (this.alphaLocation != -1) {
            GLES20.glUniform1f(this.alphaLocation, this.alpha);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations are re-queried per program, because each init creates a new program.
        this.alphaLocation = GLES20.glGetUniformLocation(this.mGLProgId, "alpha");
        this.inputTextureCoordinate2Location = GLES20.glGetAttribLocation(this.mGLProgId, "inputTextureCoordinate2");
        this.inputImageTexture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // Queues the upload again, because the runnable from an earlier setBitmap may have run
        // before this program existed or may never have run.
        if (ImageUtils.isBitmapValid(this.bitmap)) {
            setBitmap(this.bitmap, this.recycleBitmap);
        }
    }
}
