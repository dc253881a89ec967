/*
 * Wraps one GLSL program that draws a texture onto a four-vertex quad. init runs onInit to compile
 * the program and look up its attribute and uniform locations, then onInitialized to queue the MVP
 * upload. Uniform setters never call GL directly; they queue runnables that onDraw runs right
 * after glUseProgram, so values land in this program on the GL thread. destroy clears the
 * initialized flag, deletes the program and calls the onDestroy hook.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Scanner;

import strings.StringDecoder;
import app.util.AppLog;

public class ShaderFilter4 {
    public static final String NO_FILTER_VERTEX_SHADER = StringDecoder.decode("", "");
    public static final String NO_FILTER_FRAGMENT_SHADER = StringDecoder.decode("", "");
    private static int GL_TEXTURE_EXTERNAL_OES = 36197;
    protected boolean mIsInitialized;
    protected int mOutputHeight;
    protected int mOutputWidth;
    protected int mOutputFrameBuffer = 0;
    /**
     * -1 marks not created or not found; the uniform setters skip negative locations.
     */
    protected int mGLProgId = -1;
    protected int mGLAttribPosition = -1;
    protected int mGLUniformTexture = -1;
    protected int mGLUniformMVPMatrix = -1;
    protected int mGLAttribTextureCoordinate = -1;
    /**
     * Starts as identity; setMvpMatrix replaces the reference rather than copying into it.
     */
    protected float[] mMvpMatrix = new float[16];
    protected Context mContext;
    /**
     * Pending GL calls, guarded by the list's own monitor.
     */
    private final LinkedList<Runnable> mRunOnDraw;
    private String mFragmentShader;
    private String mVertexShader;

    public ShaderFilter4(Context paramContext) {
        this(paramContext, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public ShaderFilter4(Context paramContext, String paramString1, String paramString2) {
        this.mContext = paramContext;
        this.mRunOnDraw = new LinkedList();
        this.mVertexShader = paramString1;
        this.mFragmentShader = paramString2;
        Matrix.setIdentityM(this.mMvpMatrix, 0);
    }

    public static String convertStreamToString(InputStream paramInputStream) {
        // Returns only the first token under the delimiter, or an empty string when the stream
        // yields none.
        Scanner localScanner = new Scanner(paramInputStream).useDelimiter(StringDecoder.decode("", ""));
        if (localScanner.hasNext()) {
            return localScanner.next();
        }
        return "";
    }

    public static String loadShader(String paramString, Context paramContext) {
        try {
            InputStream localInputStream = paramContext.getAssets().open(paramString);
            paramString = convertStreamToString(localInputStream);
            localInputStream.close();
            return paramString;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return "";
    }

    public final void destroy() {
        this.mIsInitialized = false;
        if (this.mGLProgId != -1) {
            GLES20.glDeleteProgram(this.mGLProgId);
        }
        onDestroy();
    }

    public int getAttribPosition() {
        return this.mGLAttribPosition;
    }

    public int getAttribTextureCoordinate() {
        return this.mGLAttribTextureCoordinate;
    }

    public int getOutputHeight() {
        return this.mOutputHeight;
    }

    public int getOutputWidth() {
        return this.mOutputWidth;
    }

    public int getProgram() {
        return this.mGLProgId;
    }

    public int getUniformTexture() {
        return this.mGLUniformTexture;
    }

    public final void init() {
        // Order matters: compile and locate, mark initialized, then queue the initial uniforms.
        onInit();
        this.mIsInitialized = true;
        onInitialized();
    }

    public boolean isInitialized() {
        return this.mIsInitialized;
    }

    protected void logValue(FloatBuffer paramFloatBuffer1, FloatBuffer paramFloatBuffer2) {
        // Reads the first 8 floats of each buffer, one quad of 2D vertices; fewer than 8 remaining
        // throws BufferUnderflowException, and both positions are left at 8.
        float[] arrayOfFloat1 = new float[8];
        float[] arrayOfFloat2 = new float[8];
        paramFloatBuffer1.position(0);
        paramFloatBuffer2.position(0);
        paramFloatBuffer1.get(arrayOfFloat1);
        paramFloatBuffer2.get(arrayOfFloat2);
        AppLog.error(getClass().getSimpleName(), StringDecoder.decode("", "") + Arrays.toString(arrayOfFloat1) + StringDecoder.decode("", "") + Arrays.toString(arrayOfFloat2));
    }

    public void onDestroy() {
    }

    public void onDraw(int paramInt, FloatBuffer paramFloatBuffer1, FloatBuffer paramFloatBuffer2) {
        // The program is bound before queued tasks run so their glUniform calls target it; tasks
        // still run when not initialized, and only then is drawing skipped.
        GLES20.glUseProgram(this.mGLProgId);
        runPendingOnDrawTasks();
        if (!this.mIsInitialized) {
            return;
        }
        // Rewinds each buffer and reads 2 floats per vertex with no stride.
        paramFloatBuffer1.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, paramFloatBuffer1);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
        paramFloatBuffer2.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, paramFloatBuffer2);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
        // Texture binding is skipped when no texture id is passed or the shader has no texture
        // uniform.
        if ((paramInt != -1) && (this.mGLUniformTexture != -1)) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, paramInt);
            GLES20.glUniform1i(this.mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        // Four vertices as a triangle strip make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes and the texture binding are reset so later draws on this context do not
        // inherit them.
        GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
    }

    public void onInit() {
        // Compiles on the calling thread, which must own the GL context.
        this.mGLProgId = OpenGlUtils.createProgram(this.mVertexShader, this.mFragmentShader);
        this.mGLAttribPosition = GLES20.glGetAttribLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.mGLUniformMVPMatrix = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.mGLUniformTexture = GLES20.glGetUniformLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(this.mGLProgId, StringDecoder.decode("", ""));
        this.mIsInitialized = true;
    }

    public void onInitialized() {
        // Queued, so the matrix reaches the shader on the next onDraw.
        setUniformMatrix4f(this.mGLUniformMVPMatrix, this.mMvpMatrix);
    }

    public void onOutputSizeChanged(int paramInt1, int paramInt2) {
        this.mOutputWidth = paramInt1;
        this.mOutputHeight = paramInt2;
    }

    protected void runOnDraw(Runnable paramRunnable) {
        synchronized (this.mRunOnDraw) {
            this.mRunOnDraw.addLast(paramRunnable);
            return;
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (this.mRunOnDraw) {
            while (!this.mRunOnDraw.isEmpty()) {
                ((Runnable) this.mRunOnDraw.removeFirst()).run();
            }
            return;
        }
    }

    protected void setFloat(final int paramInt, final float paramFloat) {
        // Negative locations, such as -1 before onInit, are ignored.
        if (paramInt < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                GLES20.glUniform1f(paramInt, paramFloat);
            }
        });
    }

    protected void setFloatArray(final int paramInt, final float[] paramArrayOfFloat) {
        if (paramInt < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // The array is captured by reference, so its contents at draw time are uploaded,
                // with its length as the element count.
                GLES20.glUniform1fv(paramInt, paramArrayOfFloat.length, FloatBuffer.wrap(paramArrayOfFloat));
            }
        });
    }

    protected void setFloatVec2(final int paramInt, final float[] paramArrayOfFloat) {
        if (paramInt < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // One vec2 from the first two elements, read at draw time.
                GLES20.glUniform2fv(paramInt, 1, FloatBuffer.wrap(paramArrayOfFloat));
            }
        });
    }

    protected void setFloatVec3(final int paramInt, final float[] paramArrayOfFloat) {
        if (paramInt < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                GLES20.glUniform3fv(paramInt, 1, FloatBuffer.wrap(paramArrayOfFloat));
            }
        });
    }

    protected void setFloatVec4(final int paramInt, final float[] paramArrayOfFloat) {
        if (paramInt < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                GLES20.glUniform4fv(paramInt, 1, FloatBuffer.wrap(paramArrayOfFloat));
            }
        });
    }

    protected void setInteger(final int paramInt1, final int paramInt2) {
        if (paramInt1 < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                GLES20.glUniform1i(paramInt1, paramInt2);
            }
        });
    }

    public void setMvpMatrix(float[] paramArrayOfFloat) {
        // Before onInit the location is -1, so the matrix is only stored and onInitialized uploads
        // it later.
        this.mMvpMatrix = paramArrayOfFloat;
        if (this.mGLUniformMVPMatrix != -1) {
            setUniformMatrix4f(this.mGLUniformMVPMatrix, paramArrayOfFloat);
        }
    }

    public void setOutputFrameBuffer(int paramInt) {
        // Only recorded; binding the frame buffer is left to the caller.
        this.mOutputFrameBuffer = paramInt;
    }

    protected void setPoint(final int paramInt, final PointF paramPointF) {
        if (paramInt < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // Reads x and y when the task runs, not when it is queued.
                GLES20.glUniform2fv(paramInt, 1, new float[]{paramPointF.x, paramPointF.y}, 0);
            }
        });
    }

    protected void setUniformMatrix3f(final int paramInt, final float[] paramArrayOfFloat) {
        if (paramInt < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // Not transposed, so the array is read in column-major order as GL expects.
                GLES20.glUniformMatrix3fv(paramInt, 1, false, paramArrayOfFloat, 0);
            }
        });
    }

    protected void setUniformMatrix4f(final int paramInt, final float[] paramArrayOfFloat) {
        if (paramInt < 0) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                GLES20.glUniformMatrix4fv(paramInt, 1, false, paramArrayOfFloat, 0);
            }
        });
    }
}
