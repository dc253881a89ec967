/*
 * Shared direct float buffers in native byte order for drawing a full-screen quad, holding corner
 * positions and texture coordinates, both plain and vertically flipped.
 */
package app.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class GlBuffers {
    /**
     * Corners go top-left, top-right, bottom-left, bottom-right, the order a four-vertex triangle
     * strip needs.
     */
    public static final float[] vertexCoords =new float[] {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f,-1.0f,
            1.0f, -1.0f,
    };

    public static final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    static {
        // Rewinding after put makes GL read from the first float. Because these buffers are
        // static, their position is shared by every caller.
        vertexBuffer.put(vertexCoords).position(0);
    }

    public static final FloatBuffer textureBuffer;

    static {
        float[] textureCoords = TextureRotationUtil.TEXTURE_NO_ROTATION;
        textureBuffer = ByteBuffer
                .allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(textureCoords).position(0);
    }

    public static final FloatBuffer flippedTextureBuffer;
    static {
        float[] flipped= TextureRotationUtil.getRotation(Rotation.NORMAL,false,true);
        flippedTextureBuffer = ByteBuffer
                .allocateDirect(flipped.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTextureBuffer.put(flipped).position(0);
    }
}
