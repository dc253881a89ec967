/*
 * Draws a 2D texture through a minimal GLSL program. The vertex shader transforms positions by
 * uMVPMatrix and texture coordinates by uSTMatrix, and the fragment shader outputs the sampled
 * colour unchanged. onInit compiles and links the program once and looks up its attribute and
 * uniform locations. Each draw binds the target framebuffer, feeds the shared vertex and texture
 * buffers, uploads the inherited vertexMatrix and textureMatrix, draws a four-vertex strip and
 * then rebinds the default framebuffer. Subclasses can replace the shader sources or the texture
 * target through the protected getters.
 */
package render.effect;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import app.gl.GlBuffers;

import app.render.RenderPass;

public class TextureShaderFilter extends RenderPass {

    /**
     * Per GL rules, a name the linked program does not use makes the lookup return -1.
     */
    private int positionLoc;
    private int texCoordLoc;
    private int mvpLoc;
    private int stMatrixLoc;
    /**
     * Holds 0 when compiling or linking failed.
     */
    private int programId;
    private final String vertexShaderSource = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            " gl_Position = uMVPMatrix * aPosition;\n" +
            " vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private final String fragmentShaderSource = "" +
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main ()\n" +
            "{\n" +
            "    vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
            "    \n" +
            "    gl_FragColor = textureColor;\n" +
            "}\n";

    public TextureShaderFilter(Context context) {
        super(context);
    }


    /**
     * Returns 0 if linking fails: the info log is written and the program is deleted. The shaders
     * are deleted right after linking; by GL rules they stay attached and usable until the program
     * itself is deleted.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // A compile failure returns 0. If only the fragment shader fails, the vertex shader is
        // deleted.
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e("ImageRotationTextureConverter", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("ImageRotationTextureConverter", "Could not link program: ");
            Log.e("ImageRotationTextureConverter", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }


    /**
     * Returns the shader name, or 0 after writing the compile log and deleting the shader when
     * GL_COMPILE_STATUS is false.
     */
    private int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("ImageRotationTextureConverter", "Could not compile shader " + shaderType + ":");
            Log.e("ImageRotationTextureConverter", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    @Override
    public boolean onDraw(int textureId, int framebufferId) {
        drawFrame(textureId, framebufferId);
        return true;
    }

    /**
     * super.onInit runs on every call, but the flag stops the program from being built twice.
     * release clears the flag, so a later onInit builds a fresh program.
     */
    @Override
    public void onInit() {
        super.onInit();
        if (this.initialized) {
            return;
        }
        initLocations();
        this.initialized = true;
    }

    // drains the GL error queue; the operation name is not used
    void checkGlError(String op) {
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
        }
    }

    protected String getFragmentShaderSource() {
        return fragmentShaderSource;
    }

    /**
     * Used when binding the input in drawFrameInViewport. A subclass that changes it must also
     * supply a fragment shader whose sampler matches.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }


    protected String getVertexShaderSource() {
        return vertexShaderSource;
    }

    /**
     * Runs after the getters are final for this instance, so an overriding subclass's sources are
     * the ones compiled.
     */
    protected void initLocations() {
        programId = createProgram(getVertexShaderSource(), getFragmentShaderSource());
        positionLoc = GLES20.glGetAttribLocation(programId, "aPosition");
        mvpLoc = GLES20.glGetUniformLocation(programId, "uMVPMatrix");

        texCoordLoc = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        stMatrixLoc = GLES20.glGetUniformLocation(programId, "uSTMatrix");
    }

    /**
     * Covers the whole output, from (0, 0) to outputWidth by outputHeight.
     */
    protected void drawFrame(int textureId, int target) {
        drawFrameInViewport(textureId, target,0, 0, outputWidth, outputHeight);
    }
    /**
     * The shared buffers are rewound because other filters read them too and may have moved their
     * position. Each vertex takes two floats, and four vertices as a triangle strip make the full
     * quad.
     */
    protected void drawFrameInViewport(int textureId, int target, int x, int y, int w, int h) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target);
        checkGlError("glBindFramebuffer");

        GLES20.glViewport(x, y, w, h);
        GLES20.glUseProgram(programId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.getTextureTarget(), textureId);

        GlBuffers.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, GlBuffers.vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GlBuffers.textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, GlBuffers.textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixLoc, 1, false, textureMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(positionLoc);
        checkGlError("glDisableVertexAttribArray");
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        checkGlError("glDisableVertexAttribArray");

        // Unbinding returns later GL calls to the default framebuffer instead of leaving them
        // writing into target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes the program and clears initialized so that the next onInit builds a new one.
     */
    @Override
    public void release() {
        GLES20.glDeleteProgram(programId);
        this.initialized = false;
    }
}
