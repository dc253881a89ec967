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

public class ShaderFilter2 extends k0_2 {
    protected static final String DEFAULT_VERTEX_SHADER = StringDecoder.decode("", "");
    protected int secondTexCoordAttrib;
    protected int secondTextureId = -1;
    protected int secondTextureUniform;
    protected float strength = 1.0f;
    protected int strengthUniform = -1;
    private Bitmap bitmap;
    private boolean flipTextures = false;
    private FloatBuffer textureCoordBuffer;
    private boolean recycleBitmap;       //是否回收bitmap
    private boolean ownsSecondTexture = false;

    public ShaderFilter2(Context context, String str) {
        this(context, StringDecoder.decode("", ""), str);
    }

    public ShaderFilter2(Context context, String str, String str2) {
        super(context, str, str2);
        setRotation(Rotation.NORMAL, false, false);
    }

    protected void bindSecondTexture(int i, FloatBuffer floatBuffer) {
        if (this.secondTexCoordAttrib != -1) {
            GLES20.glEnableVertexAttribArray(this.secondTexCoordAttrib);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);
        GLES20.glUniform1i(this.secondTextureUniform, 3);
        if (this.secondTexCoordAttrib != -1) {
            ((Buffer) this.textureCoordBuffer).position(0);
            GLES20.glVertexAttribPointer(this.secondTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, floatBuffer);
        }
    }

    public FloatBuffer getTextureCoordBuffer() {
        return this.textureCoordBuffer;
    }

    public void setStrength(float f) {
        this.strength = f;
    }

    public void setBitmap(Bitmap bitmap, boolean z) {
        if (ImageUtils.isBitmapValid(bitmap)) {
            this.bitmap = bitmap;
            this.recycleBitmap = z;
            final boolean z2 = z;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (ShaderFilter2.this.secondTextureId == -1) {
                        if (!ImageUtils.isBitmapValid(bitmap)) {
                            return;
                        }
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        ShaderFilter2.this.secondTextureId = OpenGlUtils.loadTexture(bitmap, -1, z2);
                        ShaderFilter2.this.ownsSecondTexture = true;
                    }
                }
            });
        }
    }

    public void setRotation(Rotation rotation, boolean z, boolean z2) {
        float[] rotatedCoordinates = TextureRotationUtil.getRotation(rotation, z, z2);
        FloatBuffer asFloatBuffer = ByteBuffer.allocateDirect(rotatedCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) asFloatBuffer.put(rotatedCoordinates)).position(0);
        this.textureCoordBuffer = asFloatBuffer;
    }

    public void setFlipTextures(boolean z) {
        this.flipTextures = z;
    }

    public void setSecondTexture(int i, boolean z) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        this.secondTextureId = i;
        this.ownsSecondTexture = z;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.ownsSecondTexture) {
            OpenGlUtils.deleteTexture(this.secondTextureId);
        }
        this.secondTextureId = -1;
    }

    @Override
    public void onDraw(int i, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        int i2;
        FloatBuffer floatBuffer3;
        FloatBuffer floatBuffer4;
        GLES20.glUseProgram(this.mGLProgId);
        runPendingOnDrawTasks();
        if (!this.mIsInitialized) {
            return;
        }
        ((Buffer) floatBuffer).position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
        ((Buffer) floatBuffer2).position(0);
        boolean z = this.flipTextures;
        int i3 = z ? this.secondTextureId : i;
        int i4 = z ? i : this.secondTextureId;
        if (z) {
            floatBuffer3 = this.textureCoordBuffer;
        } else {
            floatBuffer3 = floatBuffer2;
        }
        if (z) {
            floatBuffer4 = floatBuffer2;
        } else {
            floatBuffer4 = this.textureCoordBuffer;
        }
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, floatBuffer3);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
        if (!(i == -1 || (i2 = this.mGLUniformTexture) == -1)) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i3);
            GLES20.glUniform1i(i2, 0);
        }
        onDrawArraysPre();
        bindSecondTexture(i4, floatBuffer4);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
        if (this.secondTexCoordAttrib != -1) {
            GLES20.glDisableVertexAttribArray(this.secondTexCoordAttrib);
        }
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
        this.strengthUniform = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.secondTexCoordAttrib = GLES20.glGetAttribLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.secondTextureUniform = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
        if (ImageUtils.isBitmapValid(this.bitmap)) {
            setBitmap(this.bitmap, this.recycleBitmap);
        }
    }
}
