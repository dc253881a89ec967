/*
 * Compiles its own vertex and fragment shaders into a program during init, looks up the position,
 * texture-coordinate, MVP and texture-matrix locations, and draws the four-vertex quad from
 * QuadBuffers into a target framebuffer. Subclasses can change the shaders or the texture target
 * through the protected getters, which fetchLocations reads. mvpMatrix, textureMatrix and the
 * output size come from the GLFilter base. release deletes the program and clears initialized, so
 * a later init builds the program again.
 */
package app.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import app.image.QuadBuffers;

import strings.StringDecoder;

/**
 * 第一层Renderer，将传入材质画到FBO
 */
public class ShaderProgramRenderer extends GLFilter {
    public static final String TAG = StringDecoder.decode("", "");
    
    private final String vertexShader = StringDecoder.decode("", "");
    private final String fragmentShader = StringDecoder.decode("", "");
    private int programId;
    private int positionHandle;
    private int texCoordHandle;
    private int mvpHandle;
    private int textureMatrixHandle;

    public ShaderProgramRenderer(Context context) {
        super(context);
    }

    /**
     * Returns 0 when either shader fails to compile, deleting the vertex shader if only the
     * fragment shader failed, and 0 when linking fails. Both shaders are deleted right after
     * linking. The linked program keeps working, and GL frees the shader objects once they are no
     * longer attached.
     */
    private int createProgram(String vertexShader, String fragmentShader) {
        int vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vertexShaderId == 0)
            return 0;

        int pixelShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (pixelShaderId == 0) {
            GLES20.glDeleteShader(vertexShaderId);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        checkGlError(StringDecoder.decode("", ""));
        if (program == 0) {
            Log.e(TAG, StringDecoder.decode("", ""));
        }

        GLES20.glAttachShader(program, vertexShaderId);
        checkGlError(StringDecoder.decode("", ""));
        GLES20.glAttachShader(program, pixelShaderId);
        checkGlError(StringDecoder.decode("", ""));
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(pixelShaderId);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, StringDecoder.decode("", ""));
            Log.e(TAG, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * On a failed compile, the info log is written out, the shader is deleted and 0 is returned.
     */
    private int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError(StringDecoder.decode("", "") + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

        if (compiled[0] == 0) {
            Log.e(TAG, StringDecoder.decode("", "") + shaderType + StringDecoder.decode("", ""));
            Log.e(TAG, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    @Override
    public boolean draw(int textureId, int framebufferId) {
        drawToFramebuffer(textureId, framebufferId);
        return true;
    }

    @Override
    public void init() {
        if (initialized)
            return;
        super.init();
        fetchLocations();
        initialized = true;
    }

    // 清空GL错误队列
    void checkGlError(String op) {
        // glGetError returns one flag per call, so it loops until all pending flags are cleared.
        // Nothing is reported.
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
        }
    }

    protected String getFragmentShader() {
        return fragmentShader;
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    protected String getVertexShader() {
        return vertexShader;
    }

    /**
     * Locations are fetched for the program just created, so they must be fetched again whenever
     * the program is rebuilt.
     */
    protected void fetchLocations() {
        programId = createProgram(getVertexShader(), getFragmentShader());
        positionHandle = GLES20.glGetAttribLocation(programId, StringDecoder.decode("", ""));
        mvpHandle = GLES20.glGetUniformLocation(programId, StringDecoder.decode("", ""));
        texCoordHandle = GLES20.glGetAttribLocation(programId, StringDecoder.decode("", ""));
        textureMatrixHandle = GLES20.glGetUniformLocation(programId, StringDecoder.decode("", ""));
    }

    protected void drawToFramebuffer(int textureId, int framebufferId) {
        // Covers the whole output area starting at the origin.
        drawRegion(textureId, framebufferId, 0, 0, width, height);
    }

    protected void drawRegion(int textureId, int framebufferId, int x, int y, int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        checkGlError(StringDecoder.decode("", ""));
        // 重置视口大小
        GLES20.glViewport(x, y, width, height);
        GLES20.glUseProgram(programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture is bound on unit 0 using the target from getTextureTarget, so a subclass can
        // sample a different texture type.
        GLES20.glBindTexture(getTextureTarget(), textureId);
        // The shared buffers are rewound first, because other filters read the same buffers and
        // may leave their positions moved. Each vertex is read as two floats.
        QuadBuffers.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, QuadBuffers.vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        QuadBuffers.textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, QuadBuffers.textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);
        // Four vertices drawn as a triangle strip form the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 解绑顶点属性
        checkGlError(StringDecoder.decode("", ""));
        GLES20.glDisableVertexAttribArray(positionHandle);
        checkGlError(StringDecoder.decode("", ""));
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        checkGlError(StringDecoder.decode("", ""));
        // Framebuffer 0 is bound again, so later GL calls do not draw into this target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(programId);
        // Clearing the flag lets init build a new program afterwards.
        initialized = false;
    }

}
