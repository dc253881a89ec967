/*
 * Direct, native-order float buffers for drawing a full-screen quad: vertex positions, unrotated
 * texture coordinates, and a variant from getRotation(NORMAL, false, true).
 */
package app.image;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.gl.TextureRotationUtil;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class QuadBuffers {
    /**
     * Clip-space corners in triangle-strip order: top-left, top-right, bottom-left, bottom-right.
     */
    public static final float[] quadVertices = new float[]{
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f
    };
    public static final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    static {
        // position(0) rewinds after put so GL reads from the first float; the buffers are shared,
        // so code that moves their position must reset it.
        vertexBuffer.put(quadVertices).position(0);
    }
    public static final FloatBuffer textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    static {
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }
    public static final FloatBuffer flippedTextureBuffer;

    static {
        float[] coords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        flippedTextureBuffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTextureBuffer.put(coords).position(0);
    }
}
