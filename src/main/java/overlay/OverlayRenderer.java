/*
 * Draws a given 2D texture across the whole viewport with a pass-through shader pair. init
 * compiles and links the program and looks up its locations, so it must run on a thread with a
 * current GL context before drawTexture is called. setSize supplies the viewport that each draw
 * uses. Each draw binds both vertex buffers, samples texture unit 0, and then disables the arrays
 * and unbinds the texture.
 */
package overlay;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a finished frame's texture over the whole current surface.
 */
public class OverlayRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";
    /**
     * Holds two floats per vertex in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right. Together they cover clip space from -1 to 1.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs with QUAD vertex by vertex, so texture corner (0,0) lands on clip corner (-1,-1) and
     * (1,1) lands on (1,1).
     */
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final Context context;
    /**
     * Built once at construction as direct, native-order buffers, because glVertexAttribPointer
     * reads the data from client memory.
     */
    private final FloatBuffer quadBuffer = toBuffer(QUAD);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE);
    private int program;
    private int positionHandle;
    private int coordinateHandle;
    private int textureHandle;
    /**
     * Both start at 0, so a draw before setSize gets a 0 by 0 viewport.
     */
    private int width;
    private int height;

    public OverlayRenderer(Context context) {
        this.context = context;
    }

    public void init() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleting the shaders after linking only marks them for deletion, so the linked program
        // keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        coordinateHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void drawTexture(int textureId) {
        // Returns without touching GL state while init has not run or when texture 0 is passed.
        if (program == 0 || textureId == 0) {
            return;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, quadBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
        // The four strip vertices make two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordinateHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Allocates four bytes per float. position(0) rewinds the buffer after put, so GL reads
        // from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
