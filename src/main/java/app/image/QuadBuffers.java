package app.image;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class QuadBuffers {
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
        vertexBuffer.put(quadVertices).position(0);
    }
    public static final FloatBuffer textureBuffer = ByteBuffer.allocateDirect(TextureUtils.TEXTURE_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    static {
        textureBuffer.put(TextureUtils.TEXTURE_COORDS).position(0);
    }
    public static final FloatBuffer flippedTextureBuffer;

    static {
        float[] coords = TextureUtils.rotatedTextureCoords(Rotation.NORMAL, false, true);
        flippedTextureBuffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTextureBuffer.put(coords).position(0);
    }
}
