/*
 * Draws the external OES texture fed by a SurfaceTexture into a Bitmap, either straight to the
 * current target or through a chain of offscreen framebuffers that each halve the size. The
 * constructor builds a full-screen quad in a direct buffer and, when passCount is positive,
 * creates the framebuffers, so it needs a current GL context. initPrograms must run before
 * renderToBitmap, which otherwise returns null. Each render pass goes through drawTexture, which
 * shares the quad, the texture-coordinate buffer and the identity matrices, and readOutput then
 * copies the last result into a Bitmap. release frees the framebuffers and both GL programs.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;

import app.gl.TextureRotationUtil;

/**
 * All GL calls here assume the thread that owns the GL context used at construction.
 */
public class OesTextureRenderer {
    private static final String defaultVertexShader;
    private static final String vertexShader;
    private static final String fragmentShaderExternal;
    private static final String fragmentShader2D;

    /**
     * Parallel to framebuffers: the texture at index i is the colour target of framebuffer i, at
     * size width >> (i + 1) by height >> (i + 1).
     */
    private int[] framebufferTextures;
    private int[] framebuffers;
    private GlProgram programExternal;
    private GlProgram program2D;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private SurfaceTexture surfaceTexture;
    private int inputTextureId;
    private int width;
    private int height;
    /**
     * Number of downscaling passes; 0 draws directly at full size, and a negative value makes
     * renderToBitmap draw nothing and return null.
     */
    private int passCount;
    private int extraParam;
    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so four
     * vertices cover the whole viewport as two triangles.
     */
    private final float[] vertexCoords = {
            -1.0F, -1.0F, 0.0F,
            1.0F, -1.0F, 0.0F,
            -1.0F, 1.0F, 0.0F,
            1.0F, 1.0F, 0.0F
    };
    /**
     * Texture coordinates in the same corner order as vertexCoords, mapping the full texture onto
     * the quad.
     */
    private final float[] textureCoords = {
            0.0F, 0.0F,
            1.0F, 0.0F,
            0.0F, 1.0F,
            1.0F, 1.0F
    };
    private final float[] flippedTextureCoords = {
            0.0F, 1.0F,
            1.0F, 1.0F,
            0.0F, 0.0F,
            1.0F, 0.0F
    };
    /**
     * Reused for every draw and reset to identity each time, so no matrix is allocated per frame.
     */
    private float[] mvpMatrix;
    private float[] textureMatrix;
    private int initialOffset;
    private int unitStep;
    private IntBuffer intBuffer;

    public OesTextureRenderer(SurfaceTexture surfaceTexture, int inputTextureId, int width, int height, int passCount, int extraParam) {
        this.mvpMatrix = new float[16];
        this.textureMatrix = new float[16];
        this.initialOffset = 0;
        this.unitStep = 1;
        this.intBuffer = IntBuffer.allocate(2);
        // GL reads vertex data from native memory, so the buffer is direct and native-ordered; 4
        // is the byte size of a float, and position(0) makes GL read from the first vertex.
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(this.vertexCoords)).position(0);
        this.surfaceTexture = surfaceTexture;
        this.inputTextureId = inputTextureId;
        this.width = width;
        this.height = height;
        this.passCount = passCount;
        this.extraParam = extraParam;
        // Framebuffers are made only for a positive pass count; with 0 the output goes to whatever
        // framebuffer is bound.
        if (passCount > 0) {
            this.createFramebuffers(passCount);
        }

    }

    /**
     * glGetAttribLocation and glGetUniformLocation return -1 when the name is not an active
     * variable of the program, so any negative location aborts setup.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException(strings.StringDecoder.decode("", "") + label + strings.StringDecoder.decode("", ""));
        }
    }

    /**
     * Nulling each array after deletion makes a second call a no-op, so release and
     * createFramebuffers can both call this safely.
     */
    private void deleteBuffers() {
        if (this.framebufferTextures != null) {
            GLES20.glDeleteTextures(this.framebufferTextures.length, this.framebufferTextures, 0);
            this.framebufferTextures = null;
        }
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
            this.framebuffers = null;
        }
    }

    /**
     * Draws one full-viewport quad sampling textureId from the given target; it silently does
     * nothing when the program, the quad buffer or the SurfaceTexture is missing. The viewport is
     * cleared to transparent black first, and the texture and attribute arrays are unbound
     * afterwards so the next pass starts clean.
     */
    private void drawTexture(int textureId, int target, int viewportWidth, int viewportHeight, GlProgram program, String name, long time) {
        if (program != null && this.vertexBuffer != null) {
            if (this.surfaceTexture != null) {
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glUseProgram(program.programId);
                OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(target, textureId);
                ((Buffer) this.vertexBuffer).position(0);
                GLES20.glVertexAttribPointer(program.attribPosition, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
                OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                GLES20.glEnableVertexAttribArray(program.attribPosition);
                OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                float[] transform = new float[16];
                // The SurfaceTexture matrix is fetched on every draw because it can change with
                // each new frame.
                this.surfaceTexture.getTransformMatrix(transform);
                this.texCoordBuffer = ByteBuffer.allocateDirect(this.textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                // external textures use the SurfaceTexture transform, 2D textures the plain coordinates
                if (target == 36197) {
                    ((Buffer) this.texCoordBuffer.put(this.transformCoords(this.getVertexTransform(), transform))).position(0);
                } else {
                    ((Buffer) this.texCoordBuffer.put(this.textureCoords)).position(0);
                }

                ((Buffer) this.texCoordBuffer).position(0);
                GLES20.glVertexAttribPointer(program.attribTexCoord, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
                OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                GLES20.glEnableVertexAttribArray(program.attribTexCoord);
                OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                // Both uniforms are uploaded as identity, so the only texture-coordinate transform
                // applied is the one already baked into texCoordBuffer.
                Matrix.setIdentityM(this.mvpMatrix, 0);
                Matrix.setIdentityM(this.textureMatrix, 0);
                GLES20.glUniformMatrix4fv(program.uniformMvp, 1, false, this.mvpMatrix, 0);
                GLES20.glUniformMatrix4fv(program.uniformTexMatrix, 1, false, this.textureMatrix, 0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                GLES20.glDisableVertexAttribArray(program.attribPosition);
                GLES20.glDisableVertexAttribArray(program.attribTexCoord);
                GLES20.glBindTexture(target, 0);
            }
        }
    }

    /**
     * Deletes any earlier framebuffers first so that recreating them does not leak GL objects.
     */
    private void createFramebuffers(int count) {
        if (count <= 0) {
            return;
        }
        this.deleteBuffers();
        this.framebuffers = new int[count];
        this.framebufferTextures = new int[count];

        // each framebuffer is half the size of the previous one
        for (int index = 0; index < count; ++index) {
            // Since + binds tighter than >>, this is width >> (index + 1): with 1920x1080 and two
            // passes, the sizes are 960x540 and then 480x270.
            int[] created = OpenGlUtils.createFrameBuffer(this.width >> index + 1, this.height >> index + 1, false);
            this.framebuffers[index] = created[0];
            this.framebufferTextures[index] = created[1];
        }

    }

    /**
     * The bitmap is width >> passCount by height >> passCount, which is the size of the last pass,
     * such as 480x270 in the two-pass example. It is filled from the GL target still bound when
     * this runs. A failure is caught, so the result may be unfilled, or null if creation itself
     * threw, as it does when a shift brings a side down to 0.
     */
    private Bitmap readOutput(String name, long time) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            Bitmap bitmap = null;

            try {
                bitmap = Bitmap.createBitmap(this.width >> this.passCount, this.height >> this.passCount, Bitmap.Config.ARGB_8888);
                GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    }

    /**
     * Supplies the unrotated, unflipped quad coordinates that the SurfaceTexture matrix is then
     * applied to.
     */
    private float[] getVertexTransform() {
        return TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
    }

    // multiplies each (s, t) pair by the given 4x4 matrix
    private float[] transformCoords(float[] coords, float[] matrix) {
        float[] result = new float[coords.length];
        float[] transformed = new float[4];

        for (int index = 0; index < coords.length; index += 2) {
            float[] point = new float[]{coords[index], coords[index + 1], 0.0F, 1.0F};
            Matrix.multiplyMV(transformed, 0, matrix, 0, point, 0);
            result[index] = transformed[0];
            result[index + 1] = transformed[1];
        }

        return result;
    }

    /**
     * Must run on the GL thread; the programs are deleted but the fields keep them, so
     * renderToBitmap would still try to use them after this.
     */
    public void release() {
        this.deleteBuffers();
        if (this.programExternal != null) {
            this.programExternal.release();
        }

        if (this.program2D != null) {
            this.program2D.release();
        }

    }

    /**
     * Returns null unless name is non-empty and both programs exist. In the chained case, pass 0
     * samples the external input and later passes sample the previous framebuffer's 2D texture, so
     * each pass draws the previous output at half its size. The result is read before binding
     * framebuffer 0 again, because the read takes from the bound target.
     */
    public Bitmap renderToBitmap(String name, long time) {
        if (!TextUtils.isEmpty(name) && this.programExternal != null && this.program2D != null) {
            int textureId = this.inputTextureId;
            int pass;
            Bitmap bitmap = null;
            if (this.passCount == 0) {
                this.drawTexture(textureId, 36197, this.width, this.height, this.programExternal, name, time);
                bitmap = this.readOutput(name, time);
            } else if (this.passCount > 0) {
                // the first pass samples the external texture, later passes the previous pass's output
                for (pass = 0; pass < this.passCount; ++pass) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[pass]);
                    GlProgram program;
                    int target;
                    if (pass == 0) {
                        program = this.programExternal;
                        target = 36197;
                    } else {
                        program = this.program2D;
                        // 3553 is the OpenGL ES value of GL_TEXTURE_2D, the target of the
                        // framebuffer textures.
                        target = 3553;
                    }

                    this.drawTexture(textureId, target, this.width >> pass + 1, this.height >> pass + 1, program, name, time);
                    // The texture just drawn into becomes the input of the next pass, and after
                    // the last pass it is the image readOutput copies.
                    textureId = this.framebufferTextures[pass];
                }

                bitmap = this.readOutput(name, time);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }

            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Both programs share the vertex shader and differ only in fragment shader and texture target.
     * A compile or link failure, or a missing attribute or uniform, throws a RuntimeException from
     * here.
     */
    public void initPrograms() {
        this.programExternal = new GlProgram(this.inputTextureId);
        this.programExternal.setupProgram(36197, vertexShader, fragmentShaderExternal);
        this.program2D = new GlProgram(this.inputTextureId);
        this.program2D.setupProgram(3553, vertexShader, fragmentShader2D);
    }

    static {
        defaultVertexShader = strings.StringDecoder.decode("", "");
        vertexShader = strings.StringDecoder.decode("", "");
        fragmentShaderExternal = strings.StringDecoder.decode("", "");
        fragmentShader2D = strings.StringDecoder.decode("", "");
    }

    /**
     * Wraps one linked GL program together with the attribute and uniform locations that
     * drawTexture feeds.
     */
    private static class GlProgram {
        private int programId;
        private int attribPosition;
        private int attribTexCoord;
        private int uniformMvp;
        private int uniformTexMatrix;
        /**
         * The texture whose sampling parameters are set when the program targets an external
         * texture.
         */
        private int textureId;

        public GlProgram(int textureId) {
            this.textureId = textureId;
        }

        /**
         * Returns 0 instead of throwing when compilation fails, after logging the info log and
         * deleting the shader, so createProgram can stop early.
         */
        private int compileShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            OpenGlUtils.checkGlError(strings.StringDecoder.decode("", "") + type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                Log.e(strings.StringDecoder.decode("", ""), strings.StringDecoder.decode("", "") + type + strings.StringDecoder.decode("", ""));
                Log.e(strings.StringDecoder.decode("", ""), " " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }

            return shader;
        }

        private int createProgram(String vertexSource, String fragmentSource) {
            // 35633 and 35632 are the OpenGL ES values of GL_VERTEX_SHADER and GL_FRAGMENT_SHADER.
            int vertexShaderId = this.compileShader(35633, vertexSource);
            if (vertexShaderId == 0) {
                return 0;
            } else {
                int fragmentShaderId = this.compileShader(35632, fragmentSource);
                if (fragmentShaderId == 0) {
                    // The vertex shader is deleted here because no program exists yet to keep it.
                    GLES20.glDeleteShader(vertexShaderId);
                    return 0;
                } else {
                    int program = GLES20.glCreateProgram();
                    if (program == 0) {
                        Log.e(strings.StringDecoder.decode("", ""), strings.StringDecoder.decode("", ""));
                    }

                    GLES20.glAttachShader(program, vertexShaderId);
                    OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                    GLES20.glAttachShader(program, fragmentShaderId);
                    OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                    GLES20.glLinkProgram(program);
                    // Shaders deleted after linking stay alive while attached, so GL frees them
                    // only together with the program.
                    GLES20.glDeleteShader(vertexShaderId);
                    GLES20.glDeleteShader(fragmentShaderId);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    // 1 is GL_TRUE; any other status deletes the program and returns 0, which
                    // setupProgram turns into an exception.
                    if (linkStatus[0] != 1) {
                        Log.e(strings.StringDecoder.decode("", ""), strings.StringDecoder.decode("", ""));
                        Log.e(strings.StringDecoder.decode("", ""), GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        program = 0;
                    }

                    return program;
                }
            }
        }

        private void setupProgram(int target, String vertexSource, String fragmentSource) {
            // Deletes a previous program so that calling setup again replaces it instead of
            // leaking it.
            if (this.programId != 0) {
                GLES20.glDeleteProgram(this.programId);
            }

            this.programId = this.createProgram(vertexSource, fragmentSource);
            if (this.programId == 0) {
                throw new RuntimeException(strings.StringDecoder.decode("", ""));
            } else {
                this.attribPosition = GLES20.glGetAttribLocation(this.programId, strings.StringDecoder.decode("", ""));
                OesTextureRenderer.checkLocation(this.attribPosition, strings.StringDecoder.decode("", ""));
                this.attribTexCoord = GLES20.glGetAttribLocation(this.programId, strings.StringDecoder.decode("", ""));
                OesTextureRenderer.checkLocation(this.attribTexCoord, strings.StringDecoder.decode("", ""));
                this.uniformMvp = GLES20.glGetUniformLocation(this.programId, strings.StringDecoder.decode("", ""));
                OesTextureRenderer.checkLocation(this.uniformMvp, strings.StringDecoder.decode("", ""));
                this.uniformTexMatrix = GLES20.glGetUniformLocation(this.programId, strings.StringDecoder.decode("", ""));
                OesTextureRenderer.checkLocation(this.uniformTexMatrix, strings.StringDecoder.decode("", ""));
                // Only the external input texture gets linear filtering and edge clamping here; it
                // is unbound afterwards so the setting does not leak into later binds.
                if (target == 36197) {
                    GLES20.glBindTexture(target, this.textureId);
                    OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                    GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    OpenGlUtils.checkGlError(strings.StringDecoder.decode("", ""));
                    GLES20.glBindTexture(target, 0);
                }

            }
        }

        /**
         * Deletes only the program; the input texture is not deleted.
         */
        public void release() {
            GLES20.glDeleteProgram(this.programId);
        }
    }
}
