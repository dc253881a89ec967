/*
 * Renders the input texture over a triangle strip instead of the usual full-screen quad, with
 * three-component texture coordinates converted from an int array by ColorArrayUtils. The
 * constructor packs a default six-vertex strip into direct buffers. setTextureCoordinates rebuilds
 * both buffers and the rotated MVP matrix when the converted array changes, and onDraw binds them
 * and draws. setTextureCoordinates needs onInit to have run first, since buildVertices sends the
 * matrix to mvpMatrixLocation.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;
import app.util.ColorArrayUtils;
import app.util.MatrixUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class StripMeshFilter extends GPUImageFilter {
    private int positionLocation;
    private int textureCoordLocation;
    protected int mvpMatrixLocation;

    /**
     * The default strip has columns at x = -1, 0 and 1, each written as a bottom point and then a
     * top point; the 18 texture values are 3 for each of these 6 vertices.
     */
    private float[] vertices = new float[] { -1, -1, -1, 1, 0, -1, 0, 1, 1, -1, 1, 1 };
    private float[] textureCoords = new float[] { 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1 };

    private int coordsPerVertex = 2;
    private int coordsPerTexture = 3;

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    public StripMeshFilter(Context context) {
        super(
                context,
                StringDecoder.decode("",
                        ""),
                StringDecoder.decode("",
                        "")
        );
        // Each float takes 4 bytes, stored in native byte order for GL to read.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(textureCoords).position(0);
    }

    // Builds a triangle strip of n vertices spread evenly across the x axis, then rotates it by 90 degrees.
    private float[] buildVertices(int n) {
        float[] vertices = new float[coordsPerVertex * n];
        // Each step writes a bottom point and a top point at one x. With n = 6 the divisor is 2,
        // giving x = -1, 0 and 1; with n below 4 the divisor is zero and the float division yields
        // NaN.
        for (int i = 0; i <= n / 2 - 1; i++) {
            vertices[i * coordsPerVertex * 2] = -1.f + 2.0f * i / (n / 2 - 1);
            vertices[i * coordsPerVertex * 2 + 1] = -1.f;
            vertices[i * coordsPerVertex * 2 + 2] = -1.f + 2.0f * i / (n / 2 - 1);
            vertices[i * coordsPerVertex * 2 + 3] = 1.0f;
        }
        // The matrix is reset first so each rebuild applies a single 90-degree turn instead of
        // stacking turns.
        MatrixUtils.setIdentity(mMvpMatrix);
        MatrixUtils.rotate(mMvpMatrix, 90, 0, 0, -1);
        setUniformMatrix4f(mvpMatrixLocation, mMvpMatrix);
        return vertices;
    }

    public void setTextureCoordinates(int[] textureCoords) {
        float[] newTextureCoords = ColorArrayUtils.colorsToVertices(textureCoords);
        // An unchanged array keeps the current buffers.
        if (Arrays.equals(newTextureCoords, this.textureCoords))
            return;
        this.textureCoords = newTextureCoords;
        this.textureBuffer = ByteBuffer.allocateDirect(this.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.textureBuffer.put(this.textureCoords).position(0);

        // The vertex count is the number of texture floats divided by 3, which keeps one texture
        // triple per vertex.
        this.vertices = buildVertices(this.textureCoords.length / coordsPerTexture);
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.vertexBuffer.put(this.vertices).position(0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }

        // GL reads from the buffer's current position, so the buffer is rewound before each bind.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, coordsPerVertex, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // This uses the field, not the textureBuffer argument; the cubeBuffer argument is also
        // ignored.
        this.textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, coordsPerTexture, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / coordsPerVertex);

        GLES20.glDisableVertexAttribArray(positionLocation);
    }

    @Override
    public void onInit() {
        super.onInit();
        positionLocation = GLES20.glGetAttribLocation(mGLProgId, StringDecoder.decode("", ""));
        textureCoordLocation = GLES20.glGetAttribLocation(mGLProgId, StringDecoder.decode("", ""));
        mvpMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, StringDecoder.decode("", ""));
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        GLES20.glViewport(0, 0, width, height);
    }
}
