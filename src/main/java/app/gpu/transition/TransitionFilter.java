/*
 * Links one shared vertex shader with the fragment shader a subclass returns and caches its
 * attribute and uniform locations. On each notifyFrame it draws a single quad that samples the
 * outgoing texture on unit 0 and the incoming one on unit 1. The setters only store values; these
 * reach GL during notifyFrame, so the setters may be called in any order before a draw.
 * Construction, drawing and release call GLES20 and need a current GL context on the calling
 * thread.
 */
package app.gpu.transition;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import app.gl.GlBuffers;

/**
 * Blends two clip textures into a frame buffer with a transition shader chosen by the
 * transition code. The program is linked in the constructor, so subclasses may look up their
 * own uniforms right after super(...).
 */
public abstract class TransitionFilter {
    private static final String TAG = "TransitionFilter";

    /**
     * Positions go straight to clip space, so GlBuffers.vertexBuffer must already hold clip
     * coordinates; the one texture coordinate is copied into both varyings.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate.xy;\n" +
            "}\n";

    protected final Context context;
    protected final int transitionDirection;
    /**
     * 0 after a failed compile or link, or after release; notifyFrame then draws nothing.
     */
    protected int program;

    private final int positionLocation;
    private final int texCoordLocation;
    private final int textureLocation;
    private final int texture2Location;
    private final int progressLocation;
    /**
     * Shaders that do not declare duration, ratio or inputSize get -1 here, and GL ignores
     * glUniform calls at location -1.
     */
    private final int durationLocation;
    private final int ratioLocation;
    private final int inputSizeLocation;

    /**
     * -1 until setTextures is called; notifyFrame skips drawing while either texture is unset.
     */
    private int firstTexture = -1;
    private int secondTexture = -1;
    private int viewWidth;
    private int viewHeight;
    private float progress;
    /**
     * This value, not progress, is what shaders receive as their progress uniform.
     */
    private float easingProgress;
    private float duration;
    private boolean lowDevice;

    public TransitionFilter(Context context, int transitionDirection) {
        this.context = context;
        this.transitionDirection = transitionDirection;
        // getFragmentShader runs here, before a subclass constructor body, so it can use only its
        // argument. Further state goes in through setExtraUniforms, as in DirectionalTransition.
        program = createProgram(VERTEX_SHADER, getFragmentShader(transitionDirection));
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
        durationLocation = GLES20.glGetUniformLocation(program, "duration");
        ratioLocation = GLES20.glGetUniformLocation(program, "ratio");
        inputSizeLocation = GLES20.glGetUniformLocation(program, "inputSize");
    }

    /**
     * The fragment shader for the given transition code; it samples inputImageTexture and
     * inputImageTexture2 and may read progress, duration, ratio and inputSize.
     */
    abstract String getFragmentShader(int transitionDirection);

    /**
     * Sets the uniforms of a subclass; called on each draw after the base uniforms.
     */
    protected void setExtraUniforms() {
        GLES20.glUniform1f(progressLocation, easingProgress);
        GLES20.glUniform1f(durationLocation, duration);
        // Guards against division by zero before setViewSize; a 1080 by 1920 view gives 0.5625.
        if (viewHeight > 0) {
            GLES20.glUniform1f(ratioLocation, (float) viewWidth / viewHeight);
        }
        GLES20.glUniform2f(inputSizeLocation, viewWidth, viewHeight);
    }

    /**
     * The textures of the outgoing and the incoming clip.
     */
    public void setTextures(int firstTexture, int secondTexture) {
        this.firstTexture = firstTexture;
        this.secondTexture = secondTexture;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setEasingProgress(float easingProgress) {
        this.easingProgress = easingProgress;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setLowDevice(boolean lowDevice) {
        this.lowDevice = lowDevice;
    }

    /**
     * Draws the transition into the given frame buffer; the buffer is cleared first unless
     * touchFrame asks to draw over what it holds.
     */
    public void notifyFrame(int frameBufferId, boolean touchFrame) {
        if (program == 0 || firstTexture == -1 || secondTexture == -1) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // The viewport comes from setViewSize; without it the viewport is 0 by 0 and nothing is
        // drawn.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // When touchFrame is true, the quad is drawn over what the buffer already holds.
        if (!touchFrame) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glUseProgram(program);

        // The shared static buffers are rewound because glVertexAttribPointer reads from the
        // buffer's current position; each holds two floats for each of the four strip vertices.
        GlBuffers.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, GlBuffers.vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GlBuffers.textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, GlBuffers.textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, firstTexture);
        // Sampler uniforms take the texture unit index, not the texture id.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture);
        GLES20.glUniform1i(texture2Location, 1);

        // Runs after glUseProgram, since glUniform writes into the program in use.
        setExtraUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Ends with unit 0 active, no textures bound on units 0 and 1, and the default frame
        // buffer bound, leaving later GL code the default state.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes only the program; the textures stay with the caller. A second call does nothing.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Returns 0 if either shader or the link fails. Both shaders are deleted once linking has been
     * tried, and a linked program keeps working without them.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        // A null or empty source counts as a failed compile.
        if (source == null || source.isEmpty()) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 is GL_FALSE; the compile log goes to logcat.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
