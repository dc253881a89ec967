/*
 * Base filter that owns one GL shader program and draws the input texture on a full-screen quad;
 * subclasses supply other shaders or override the hooks. The life cycle is: construct with shader
 * sources, then call init() with a GL context current. onInit compiles the program and looks up
 * locations, and onInitialized then queues the MVP upload. After that, sizes are reported through
 * onOutputSizeChanged, onDraw runs each frame, and destroy() deletes the program. Uniform setters
 * never call GL directly: they queue runnables in a synchronized list, and onDraw runs them after
 * glUseProgram, so their values land on this program at the next draw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.util.Logger;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Scanner;

public class GPUImageFilter {
    private static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    /**
     * Transforms position by uMVPMatrix and forwards the texture coordinate; the default fragment
     * shader only samples inputImageTexture.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "uniform mat4 uMVPMatrix;" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n \n" +
            "varying vec2 textureCoordinate;\n \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mIsInitialized;

    protected int mOutputFrameBuffer = 0;
    /**
     * -1 marks a program or location not yet created or not found; destroy, the setters and onDraw
     * check for it.
     */
    protected int mGLProgId = -1;
    protected int mGLAttribPosition = -1;
    protected int mGLUniformTexture = -1;
    protected int mGLUniformMVPMatrix = -1;
    protected int mGLAttribTextureCoordinate = -1;
    /**
     * Starts as identity. setMvpMatrix replaces the array reference rather than copying it.
     */
    protected float[] mMvpMatrix = new float[16];
    protected Context mContext;
    /**
     * Pending GL calls, guarded by their own monitor and drained first-in first-out by
     * runPendingOnDrawTasks.
     */
    private final LinkedList<Runnable> mRunOnDraw;
    private String mVertexShader;
    private String mFragmentShader;

    public GPUImageFilter(Context context) {
        this(context, GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(Context context, String vertexShader, String fragmentShader) {
        this.mContext = context;
        this.mRunOnDraw = new LinkedList<>();
        this.mVertexShader = vertexShader;
        this.mFragmentShader = fragmentShader;
        Matrix.setIdentityM(this.mMvpMatrix, 0);
    }


    public static String convertStreamToString(InputStream inputStream) {
        // The \\A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream yields "".
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    /**
     * Reads an asset file as text. Any failure is printed and yields "" instead of throwing.
     */
    public static String loadShader(String file, Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream ims = assetManager.open(file);

            String re = convertStreamToString(ims);
            ims.close();
            return re;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public final void destroy() {
        // mIsInitialized is cleared first so a later onDraw returns before drawing. The program is
        // deleted only if one was created, then subclasses release their own state in onDestroy.
        this.mIsInitialized = false;
        if (this.mGLProgId != -1) {
            GLES20.glDeleteProgram(this.mGLProgId);
        }
        this.onDestroy();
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
        // onInitialized queues the upload to mGLUniformMVPMatrix, which onInit must already have
        // looked up.
        this.onInit();
        this.mIsInitialized = true;
        this.onInitialized();
    }


    public boolean isInitialized() {
        return this.mIsInitialized;
    }


    /**
     * Reads exactly 8 floats, four x,y vertices, from each buffer, so both need at least 8 floats
     * from position 0. Their positions are left at 8, and onDraw resets them.
     */
    protected void logValue(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        float[] cubeData = new float[8];
        float[] textureData = new float[8];
        cubeBuffer.position(0);
        textureBuffer.position(0);
        cubeBuffer.get(cubeData);
        textureBuffer.get(textureData);
        Logger.error(getClass().getSimpleName(), "cubeBuffer:" + Arrays.toString(cubeData) +
                ", textureBuffer:" + Arrays.toString(textureData));

    }


    public void onDestroy() {
    }


    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks run even when the filter is not initialized, always after the program is
        // bound.
        GLES20.glUseProgram(this.mGLProgId);
        this.runPendingOnDrawTasks();
        if (!this.mIsInitialized) {
            return;
        }
        cubeBuffer.position(0);
        // Both attributes take 2 floats per vertex and 4 vertices make the quad strip, so
        // cubeBuffer and textureBuffer each need 8 floats.
        GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
        // The texture is bound to unit 0 only when both the id and the sampler location are valid;
        // otherwise the shader samples whatever is bound.
        if (textureId != -1 && this.mGLUniformTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(this.mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disabling the arrays and unbinding the texture keep the next filter from inheriting this
        // filter's attribute arrays or texture.
        GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Hook for subclasses to bind extra textures or set GL state after the main texture is bound
     * and just before the draw call.
     */
    protected void onDrawArraysPre() {

    }


    public void onInit() {
        // Needs a current GL context. Names looked up here must match the shader sources; a
        // missing name yields -1, which makes the matching setters no-ops.
        this.mGLProgId = OpenGlUtils.createProgram(this.mVertexShader, this.mFragmentShader);
        this.mGLAttribPosition = GLES20.glGetAttribLocation(this.mGLProgId, "position");
        this.mGLUniformMVPMatrix = GLES20.glGetUniformLocation(this.mGLProgId, "uMVPMatrix");
        this.mGLUniformTexture = GLES20.glGetUniformLocation(this.mGLProgId, "inputImageTexture");
        this.mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(this.mGLProgId, "inputTextureCoordinate");
        this.mIsInitialized = true;
    }


    public void onInitialized() {
        setUniformMatrix4f(mGLUniformMVPMatrix, mMvpMatrix);
    }


    public void onOutputSizeChanged(int width, int height) {
        // Only records the size; subclasses derive uniforms from it, as the checkerboard filter
        // does.
        this.mOutputWidth = width;
        this.mOutputHeight = height;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (this.mRunOnDraw) {
            this.mRunOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        // Drains the whole queue under its lock, including tasks queued by a task on this same
        // thread. Callers must already have the program in use.
        synchronized (this.mRunOnDraw) {
            while (!this.mRunOnDraw.isEmpty()) {
                this.mRunOnDraw.removeFirst().run();
            }
        }
    }


    protected void setFloat(final int location, final float floatValue) {
        // The value is captured now but sent at the next onDraw; a negative location, meaning the
        // uniform was not found, is dropped without queuing.
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }


    protected void setFloatArray(final int location, final float[] arrayValue) {
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The array is wrapped when the task runs, so its contents at draw time are what
                // gets uploaded; the count passed is its length, one float per element.
                GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
            }
        });
    }


    protected void setFloatVec2(final int location, final float[] arrayValue) {
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }


    protected void setFloatVec3(final int location, final float[] arrayValue) {
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }


    protected void setFloatVec4(final int location, final float[] arrayValue) {
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }


    protected void setInteger(final int location, final int intValue) {
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }


    public void setMvpMatrix(float[] mvpMatrix) {
        // Keeps the caller's array, not a copy. The upload is queued only if the uniform was
        // found; before init, onInitialized uploads this matrix instead.
        this.mMvpMatrix = mvpMatrix;
        if (this.mGLUniformMVPMatrix != -1) {
            setUniformMatrix4f(mGLUniformMVPMatrix, this.mMvpMatrix);
        }

    }

    public void setOutputFrameBuffer(int frameBufferId) {
        // Only stored, for subclasses to use.
        this.mOutputFrameBuffer = frameBufferId;
    }


    protected void setPoint(final int location, final PointF point) {
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The point's coordinates are read when the task runs, not when it is queued.
                float[] firstTouchArray = new float[2];
                firstTouchArray[0] = point.x;
                firstTouchArray[1] = point.y;
                GLES20.glUniform2fv(location, 1, firstTouchArray, 0);
            }
        });
    }


    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }


    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        if (location < 0) {
            return;
        }
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // transpose is false because the array is column-major, as android.opengl.Matrix
                // produces it.
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

}
