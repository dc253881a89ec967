/*
 * Fills the output with a color gradient and does not sample the input texture. Vertices come in
 * bottom/top pairs that form columns, each vertex carries an RGB color, and a triangle strip over
 * them lets GL interpolate between columns. The default is three columns at x = -1, 0 and 1
 * colored red, green and blue, which gives a left-to-right red-green-blue blend. setColors
 * replaces the colors, rebuilds evenly spaced columns to match and applies a 90-degree rotation to
 * the MVP; onDraw binds this filter's own attributes and draws every vertex.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import app.util.ColorArrayUtils;
import app.util.MatrixUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class ColorGradientFilter extends GPUImageFilter {
    private int positionLocation;
    private int colorLocation;

    private float[] positions;
    private float[] colors;

    private FloatBuffer positionBuffer;
    private FloatBuffer colorBuffer;

    /**
     * Floats per vertex in each array; the draw call and the grid builder divide array lengths by
     * these to count vertices.
     */
    private int positionComponents;
    private int colorComponents;
    /**
     * The same uMVPMatrix uniform the base class keeps as mGLUniformMVPMatrix, looked up again in
     * onInit.
     */
    protected int mvpMatrixLocation;

    public ColorGradientFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\n" +
                        "attribute vec4 a_Position;\n" +
                        "attribute vec4 a_Color;\n" +
                        "varying vec4 v_Color;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    v_Color = a_Color;\n" +
                        "    gl_Position = uMVPMatrix * a_Position;\n" +
                        "}",
                "precision mediump float;\n" +
                        "varying vec4 v_Color;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_FragColor = v_Color;\n" +
                        "}");

        // shape x, y end x, y
        positions = new float[]{
                // vertical
                -1f, -1f,
                -1f, 1f,
                // vertical
                0, -1f,
                0f, 1f,
                // vertical
                1f, -1f,
                1f, 1f
        };

        // shape r, g, b;
        colors = new float[]{
                1f, 0f, 0f,
                1f, 0f, 0f,
                0f, 1f, 0f,
                0f, 1f, 0f,
                0f, 0f, 1f,
                0f, 0f, 1f
        };
        positionComponents = 2;
        colorComponents = 3;

        // Direct buffers in native byte order, 4 bytes per float, because glVertexAttribPointer
        // reads client memory outside the Java heap. The position is reset to 0 after put so GL
        // reads from the start.
        positionBuffer = ByteBuffer.allocateDirect(positions.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        positionBuffer.put(positions).position(0);
        colorBuffer = ByteBuffer.allocateDirect(colors.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        colorBuffer.put(colors).position(0);
    }

    /**
     * count is the number of vertices, and half = count / 2 columns are spaced over [-1, 1] with x
     * = -1 + 2i / (half - 1). Each column is written as a bottom point (x, -1) followed by a top
     * point (x, 1). For count 6: half 3, giving x = -1, 0 and 1, which matches the default layout.
     * An odd count leaves the last vertex at (0, 0).
     */
    private float[] buildGridVertices(int count) {
        int half = count / 2;
        float[] positions = new float[positionComponents * count];
        for (int i = 0; i <= (half - 1); i++) {
            float ratio = (2f * i / (half - 1));
            float x = -1f + ratio;
            positions[i * positionComponents * 2] = x;
            positions[i * positionComponents * 2 + 1] = -1f;
            positions[i * positionComponents * 2 + 2] = x;
            positions[i * positionComponents * 2 + 3] = 1f;
        }
        // Resets the shared mMvpMatrix, rotates it and queues its upload, so the change shows at
        // the next onDraw.
        MatrixUtil.setIdentity(mMvpMatrix);
        MatrixUtil.rotate(mMvpMatrix, 90f, 0, 0, -1.0f);
        setUniformMatrix4f(mvpMatrixLocation, mMvpMatrix);
        return positions;
    }


    /**
     * Does nothing when the converted colors equal the current ones, so repeated calls with the
     * same ints skip reallocation. Positions are rebuilt for newColors.length / 3 vertices, so
     * both arrays describe the same number of vertices.
     */
    public void setColors(int[] ints) {
        float[] newColors = ColorArrayUtils.colorsToVertices(ints);
        if (!Arrays.equals(newColors, colors)) {
            colors = newColors;
            colorBuffer = ByteBuffer.allocateDirect(colors.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            colorBuffer.put(colors).position(0);
            positions = buildGridVertices(newColors.length / colorComponents);
            positionBuffer = ByteBuffer.allocateDirect(positions.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            positionBuffer.put(positions).position(0);
        }

    }


    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program must be in use before runPendingOnDrawTasks, so that queued uploads such as
        // the MVP from buildGridVertices reach this program.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, positionComponents, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        colorBuffer.position(0);
        GLES20.glVertexAttribPointer(colorLocation, colorComponents, GLES20.GL_FLOAT, false, 0, colorBuffer);
        GLES20.glEnableVertexAttribArray(colorLocation);

        // Clears color and depth of the bound target before drawing, so nothing from a previous
        // frame remains.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Draws positions.length / 2 vertices: 6 for the default layout, which the strip turns
        // into 4 triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, positions.length / positionComponents);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(colorLocation);
    }

    @Override
    public void onInit() {
        super.onInit();
        positionLocation = GLES20.glGetAttribLocation(mGLProgId, "a_Position");
        colorLocation = GLES20.glGetAttribLocation(mGLProgId, "a_Color");
        mvpMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "uMVPMatrix");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The viewport covers the whole output, so positions from -1 to 1 map to its edges.
        GLES20.glViewport(0, 0, width, height);
    }


}
