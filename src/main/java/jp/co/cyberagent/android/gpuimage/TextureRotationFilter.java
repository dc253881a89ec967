/*
 * Draws the input texture without changing its colors, sampling it through coordinates that map a
 * crop region of the source under one of eight orientations. The constructor and setCropRect run
 * the same two steps: recompute the eight coordinates from cropRect and rotation, then copy them
 * into a direct buffer. onDraw then hands that buffer to the parent's draw in place of the one it
 * receives.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureRotationFilter extends GPUImageFilter {
    /**
     * A direct, native-order buffer of four (x, y) pairs, read by the GL draw in place of any
     * texture buffer the caller supplies.
     */
    private final FloatBuffer textureBuffer;
    /**
     * Selects which case of calculateTextureCoords builds the coordinates.
     */
    private Rotation2 rotation = Rotation2.GPU_IMAGE_NO_ROTATION;
    private TextureRegion cropRect = new TextureRegion();
    /**
     * Staging array holding four vertices as x, y pairs. In the no-rotation case the order is
     * top-left, top-right, bottom-left, bottom-right.
     */
    private final float[] textureCoords = new float[8];

    public TextureRotationFilter(Context context) {
        // The vertex shader transforms position by uMVPMatrix and forwards the texture coordinate.
        // The fragment shader samples the texture with no color change.
        super(context,
                "uniform mat4 uMVPMatrix;attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        " }");
        // Coordinates can be computed before the buffer exists, but the upload must come after the
        // allocation because it writes into textureBuffer.
        calculateTextureCoords();
        // texture buffer
        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        uploadTextureCoords();
    }

    /**
     * Reads the four crop edges and writes each vertex's sampling point. Flip cases swap edges
     * along one axis. Rotated cases swap the axes, taking x from top or bottom and y from one
     * minus right or left.
     */
    private void calculateTextureCoords() {
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;

        // Each of the eight Rotation2 constants has a case. A constant without one would leave the
        // previous coordinates in place.
        switch (rotation) {
            case GPU_IMAGE_NO_ROTATION:
                textureCoords[0] = left;  textureCoords[1] = top;
                textureCoords[2] = right; textureCoords[3] = top;
                textureCoords[4] = left;  textureCoords[5] = bottom;
                textureCoords[6] = right; textureCoords[7] = bottom;
                break;
            case GPU_IMAGE_ROTATE_LEFT:
                textureCoords[0] = bottom; textureCoords[1] = 1f - right;
                textureCoords[2] = bottom; textureCoords[3] = 1f - left;
                textureCoords[4] = top;    textureCoords[5] = 1f - right;
                textureCoords[6] = top;    textureCoords[7] = 1f - left;
                break;
            // Example with left 0.1, top 0.2, right 0.9, bottom 0.8: the vertices become (0.2,
            // 0.9), (0.2, 0.1), (0.8, 0.9), (0.8, 0.1).
            case GPU_IMAGE_ROTATE_RIGHT:
                textureCoords[0] = top;    textureCoords[1] = 1f - left;
                textureCoords[2] = top;    textureCoords[3] = 1f - right;
                textureCoords[4] = bottom; textureCoords[5] = 1f - left;
                textureCoords[6] = bottom; textureCoords[7] = 1f - right;
                break;
            case GPU_IMAGE_FLIP_VERTICAL:
                textureCoords[0] = left;  textureCoords[1] = bottom;
                textureCoords[2] = right; textureCoords[3] = bottom;
                textureCoords[4] = left;  textureCoords[5] = top;
                textureCoords[6] = right; textureCoords[7] = top;
                break;
            case GPU_IMAGE_FLIP_HORIZONTAL:
                textureCoords[0] = right; textureCoords[1] = top;
                textureCoords[2] = left;  textureCoords[3] = top;
                textureCoords[4] = right; textureCoords[5] = bottom;
                textureCoords[6] = left;  textureCoords[7] = bottom;
                break;
            case GPU_IMAGE_ROTATE_180:
                textureCoords[0] = right; textureCoords[1] = bottom;
                textureCoords[2] = left;  textureCoords[3] = bottom;
                textureCoords[4] = right; textureCoords[5] = top;
                textureCoords[6] = left;  textureCoords[7] = top;
                break;
            case GPU_IMAGE_ROTATE_RIGHT_FLIP_VERTICAL:
                textureCoords[0] = top;    textureCoords[1] = 1f - right;
                textureCoords[2] = top;    textureCoords[3] = 1f - left;
                textureCoords[4] = bottom; textureCoords[5] = 1f - right;
                textureCoords[6] = bottom; textureCoords[7] = 1f - left;
                break;
            case GPU_IMAGE_ROTATE_RIGHT_FLIP_HORIZONTAL:
                textureCoords[0] = bottom; textureCoords[1] = 1f - left;
                textureCoords[2] = bottom; textureCoords[3] = 1f - right;
                textureCoords[4] = top;    textureCoords[5] = 1f - left;
                textureCoords[6] = top;    textureCoords[7] = 1f - right;
                break;
        }
    }

    /**
     * Clearing first lets put write all eight floats from index 0. Rewinding to 0 afterwards makes
     * the reader start at the first coordinate. Casting to Buffer binds clear and position to the
     * Buffer methods, so the compiled calls match runtimes that lack the covariant FloatBuffer
     * overrides added in Java 9.
     */
    private void uploadTextureCoords() {
        ((Buffer) textureBuffer).clear();
        ((Buffer) textureBuffer.put(textureCoords)).position(0);
    }

    /**
     * The coordinates are derived when this is called, so later changes to the passed region reach
     * the buffer only through another call. A null region throws when its edges are read.
     */
    public void setCropRect(TextureRegion cropRect) {
        this.cropRect = cropRect;
        calculateTextureCoords();
        uploadTextureCoords();
    }

    /**
     * The caller's texture buffer is ignored and this filter's own buffer is passed instead. The
     * field needs this. because the parameter shadows it.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, this.textureBuffer);
    }
}
