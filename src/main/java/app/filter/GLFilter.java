/*
 * Compiles a pass-through shader pair into a program on init; draw then binds a target
 * framebuffer, feeds the shared quad from QuadBuffers as a four-vertex triangle strip, uploads the
 * combined position matrix and the texture matrix, and renders the input texture. Subclasses
 * change the shaders, texture target or extra uniforms through the protected hooks that init and
 * draw call. Methods that call GLES20 need a current GL context; the size, matrix and crop setters
 * only store values the next draw reads.
 */
package app.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.image.QuadBuffers;
import app.util.MatrixUtils;
import filter.BaseFilter;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;

/**
 * One pass on the GL thread: draws a texture through its shader program into a framebuffer of
 * the output size. The vertex position goes through the mvp matrix (after the transform matrix
 * and the crop region), the texture coordinate through the texture matrix.
 */
public class GLFilter implements BaseFilter {
    private static final String TAG = "GLFilter";

    /**
     * Position and texture coordinate get separate matrices so geometry and sampling change
     * independently; only the xy of the transformed coordinate is passed on.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            " gl_Position = uMVPMatrix * aPosition;\n" +
            " vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main ()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    protected final Context context;
    protected int width;
    protected int height;
    protected boolean initialized;
    protected int program;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int mvpMatrixHandle;
    protected int textureMatrixHandle;
    /**
     * All three matrices start as identity in the constructor, so the texture is drawn unchanged
     * until a setter replaces one.
     */
    protected float[] mvpMatrix = new float[16];
    protected float[] textureMatrix = new float[16];
    protected float[] transformMatrix = new float[16];
    /**
     * setCropRegion maps null to this default as well.
     */
    protected CropRect cropRegion = CropRect.DEFAULT;

    public GLFilter(Context context) {
        this.context = context;
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.setIdentityM(transformMatrix, 0);
    }

    protected String getVertexShader() {
        return VERTEX_SHADER;
    }

    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /** Builds the program once; release lets a later init build it again. */
    public void init() {
        if (program != 0) {
            return;
        }
        // createProgram returns 0 on any compile or link failure, which leaves initialized false
        // and lets a later init try again, since the program != 0 guard does not stop it.
        program = createProgram(getVertexShader(), getFragmentShader());
        initHandles();
        initialized = program != 0;
    }

    /**
     * A location of -1 for a name the program lacks makes the matching GL call do nothing.
     */
    public void initHandles() {
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
    }

    /** Called with the program in use, before the quad is drawn; subclasses set their uniforms. */
    protected void onPreDraw() {
    }

    public boolean draw(int textureId, int framebufferId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        // The viewport uses the size from onOutputSizeChanged, so that must be called before the
        // first draw or the viewport is 0 by 0.
        setViewport(width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);

        // The shared buffers are rewound because glVertexAttribPointer reads from the buffer's
        // current position; each vertex is an x,y pair.
        QuadBuffers.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, QuadBuffers.vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        QuadBuffers.textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, QuadBuffers.textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // The position matrix is rebuilt on each draw, so matrix and crop setters take effect on
        // the next frame.
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, computeMvpMatrix(), 0);
        GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);
        // onPreDraw runs after the base uniforms are set, so a subclass may also override them.
        onPreDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(getTextureTarget(), 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return true;
    }

    /**
     * The crop region is a fraction of the source; the quad is scaled and shifted so that region
     * fills the output, e.g. left 0.5 and right 1 doubles the width and shifts x by -1.
     */
    private float[] computeMvpMatrix() {
        // Trace for left 0.25, right 0.75: sx = 2 and the x shift is -2 * (0.25 + 0.75 - 1) = 0,
        // so a centred crop only scales. The y term has the opposite sign, so top 0.5, bottom 1
        // gives sy = 2 and a y shift of +1.
        float[] crop = new float[16];
        MatrixUtils.setIdentity(crop);
        float sx = 1f / (cropRegion.right - cropRegion.left);
        float sy = 1f / (cropRegion.bottom - cropRegion.top);
        MatrixUtils.translate(crop, -sx * (cropRegion.left + cropRegion.right - 1f),
                sy * (cropRegion.top + cropRegion.bottom - 1f), 0f);
        MatrixUtils.scale(crop, sx, sy, 1f);
        float[] model = new float[16];
        // The product is mvp × crop × transform, so a vertex goes through the transform matrix
        // first, then the crop, then the mvp matrix.
        Matrix.multiplyMM(model, 0, crop, 0, transformMatrix, 0);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, mvpMatrix, 0, model, 0);
        return result;
    }

    protected void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getOutputWidth() {
        return width;
    }

    public int getOutputHeight() {
        return height;
    }

    public void setMvpMatrix(float[] matrix) {
        // Each setter copies 16 floats into the filter's own array, so the caller may reuse its
        // array afterwards.
        System.arraycopy(matrix, 0, mvpMatrix, 0, 16);
    }

    public void setTextureMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
    }

    public void setTransformMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, transformMatrix, 0, 16);
    }

    public void setCropRegion(CropRect cropRegion) {
        this.cropRegion = cropRegion != null ? cropRegion : CropRect.DEFAULT;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void release() {
        // Only the program and the initialized flag are reset; matrices, crop and output size stay
        // as they were.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        initialized = false;
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // glDeleteShader ignores 0, so both are deleted without checking which one failed.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        // Shaders may be flagged for deletion right after linking; GL frees them when the program
        // holding them is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
            return 0;
        }
        return programId;
    }

    private int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On failure the info log is written and 0 returned, which createProgram checks before
        // linking.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
