/*
 * Abstract GL filter for drawing one texture as a quad: subclasses supply the texture target and
 * both shader sources. init compiles and links them once and looks up aPosition, aTextureCoord,
 * uMVPMatrix and uSTMatrix. draw renders into a square viewport sized to the larger output side
 * and centred on the output. The MVP matrix comes from the crop region times transformMatrix, and
 * the texture matrix is textureMatrix. release deletes the program and clears initialized so init
 * can rebuild it.
 */
package render.effect;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.crop2.CropInfo;
import app.gl.GlBuffers;
import app.util.MatrixUtil;

import app.filter.GLFilter;

public abstract class Releasable extends GLFilter {
    private static final String TAG = "AbsTextureConverter";

    protected int programId;
    /**
     * Read on every draw by updateMvpMatrix, so replacing it changes the next frame.
     */
    protected CropInfo region = CropInfo.DEFAULT;
    protected float[] mvpMatrix = new float[16];

    protected int positionLocation;
    protected int texCoordLocation;
    protected int mvpMatrixLocation;
    protected int stMatrixLocation;

    public Releasable(Context appContext) {
        super(appContext);
    }

    /**
     * Returns 0 on failure after logging the info log and deleting the shader; 0 is never a valid
     * shader name, so callers test for it.
     */
    private int compileShader(int type, String shaderCode) {
        final int shader = glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        glShaderSource(shader, shaderCode);
        glCompileShader(shader);
        int[] compileStatus = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ":");
            Log.e(TAG, " " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * On fragment failure the compiled vertex shader is deleted too. After linking, both shaders
     * are flagged for deletion and are freed along with the program.
     */
    private int createProgram(String vertexShader, String fragmentShader) {
        final int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vs == 0) {
            return 0;
        }
        int fs = compileShader(GL_FRAGMENT_SHADER, fragmentShader);
        if (fs == 0) {
            glDeleteShader(vs);
            return 0;
        }

        final int program = glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e(TAG, "Could not create program");
        }
        glAttachShader(program, vs);
        checkGlError("glAttachShader");
        glAttachShader(program, fs);
        checkGlError("glAttachShader");
        glLinkProgram(program);
        glDeleteShader(vs);
        glDeleteShader(fs);

        int[] linkStatus = new int[] { GL_FALSE };
        glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: ");
            Log.e(TAG, glGetProgramInfoLog(program));
            glDeleteProgram(program);
            // A failed link returns 0, which initLocations then stores as programId.
            return 0;
        }
        return program;
    }

    protected abstract int getTextureTarget();

    protected abstract String getFragmentShader();

    protected abstract String getVertexShader();

    /**
     * Worked example: width 1000, height 500, region x 0..0.5, y 0..1 gives w 2000 and h 500. With
     * max 1000 the scale is (2, 0.5) and the translation is x = -2*2000*(0.25-0.5)/1000 = 1 and y
     * = 0.
     */
    private void updateMvpMatrix() {
        MatrixUtil.setIdentity(mvpMatrix);

        float w = width / (region.maxX - region.minX);
        float h = height / (region.maxY - region.minY);

        // Dividing by the larger side matches the square viewport that draw uses.
        float max = Math.max(width, height);
        MatrixUtil.scale(mvpMatrix, w / max, h / max, 1.f);

        float x = -2 * w * (region.minX + (region.maxX - region.minX) / 2 - .5f) / max;
        // x is negated and y is not, so the two axes shift in opposite senses for the same region
        // offset.
        float y = 2 * h * (region.minY + (region.maxY - region.minY) / 2 - .5f) / max;

        MatrixUtil.translate(mvpMatrix, x, y, 0.f);
    }

    @Override
    public boolean draw(int textureId, int frameBufferId) {
        int max = Math.max(width, height);
        // For 1000x500, max is 1000, vp_x is 0 and vp_y is -250, so the square overhangs top and
        // bottom and the output clips it.
        int vp_x = (width - max) / 2, vp_y = (height - max) / 2;

        drawTexture(textureId, frameBufferId, vp_x, vp_y, max, max);
        return true;
    }

    @Override
    public void init() {
        // Makes init idempotent; release clears the flag so it can run again.
        if (initialized) return; // already run
        super.init();

        initLocations();
        initialized = true;
    }

    void checkGlError(String op) {
        // glGetError returns one queued error per call, so this loop drains and logs them all.
        for (int error = glGetError(); error != GL_NO_ERROR; error = glGetError()) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    protected void initLocations() {
        programId = createProgram(getVertexShader(), getFragmentShader());
        positionLocation = glGetAttribLocation(programId, "aPosition");
        texCoordLocation = glGetAttribLocation(programId, "aTextureCoord");
        mvpMatrixLocation = glGetUniformLocation(programId, "uMVPMatrix");
        stMatrixLocation = glGetUniformLocation(programId, "uSTMatrix");

    }

    protected void onBeforeDraw() { /* subclasses can perform operations before draw */ }

    @Override
    public void release() {
        glDeleteProgram(programId);
        initialized = false;
    }

    /**
     * Draws the texture into the given frame buffer using the given viewport.
     */
    void drawTexture(int texture_id, int frameBufferId,
            int vp_x, int vp_y, int width, int height) {

        glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        // Clears to opaque black first, so any area the quad doesn't cover stays black.
        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        glClear(GL_COLOR_BUFFER_BIT);
        glViewport(vp_x, vp_y, width, height);

        glUseProgram(programId);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(getTextureTarget(), texture_id);

        // Rewinds the vertex buffer before GL reads it from the start.
        GlBuffers.vertexBuffer.position(0);
        glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 0,
                GlBuffers.vertexBuffer);
        glEnableVertexAttribArray(positionLocation);

        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0,
                GlBuffers.textureBuffer);
        glEnableVertexAttribArray(texCoordLocation);

        // Rebuilt on every draw from the current region and transformMatrix.
        glUniformMatrix4fv(mvpMatrixLocation, 1, false, computeMvpMatrix(), 0);
        glUniformMatrix4fv(stMatrixLocation, 1, false, getTextureTransform(), 0);

        onBeforeDraw();
        // Four vertices in a triangle strip make one quad.
        int count = 4;
        glDrawArrays(GL_TRIANGLE_STRIP, 0, count);
        checkGlError("glDrawArrays");

        glDisableVertexAttribArray(positionLocation);
        checkGlError("glDisableVertexAttribArray");
        glDisableVertexAttribArray(texCoordLocation);
        checkGlError("glDisableVertexAttribArray");

        // Puts the viewport back to the output size instead of the square used for this draw.
        setViewport(this.width, this.height);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("glBindTexture");

        // Unbinding returns later GL calls to the default frame buffer.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    float[] getTextureTransform() {
        return textureMatrix;
    }

    float[] computeMvpMatrix() {
        float[] result = new float[16];

        // Overwrites the shared mvpMatrix field on every call.
        updateMvpMatrix();

        // Product is mvpMatrix times transformMatrix, so transformMatrix acts on the vertices
        // first.
        Matrix.multiplyMM(result, 0, mvpMatrix, 0, transformMatrix, 0);

        return result;
    }

    /**
     * Keeps the caller's object rather than a copy, so later changes to it show up in the next
     * draw.
     */
    public void setRegion(CropInfo region){
        this.region = region;
        onOutputSizeChanged(width, height);
    }
}
