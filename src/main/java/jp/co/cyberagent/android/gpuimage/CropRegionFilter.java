/*
 * Replaces the caller's texture coordinates with its own, so the filter samples only a rectangle
 * of the input. a() turns the TextureRegion in b into eight floats in d for the orientation held
 * in a_10. b() copies d into the direct buffer c, which onDraw hands to the base draw along with
 * the caller's vertex buffer. Both the constructor and c(region) call a() and then b(), so c holds
 * the values of d after either one.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import strings.StringDecoder;

public class CropRegionFilter extends GPUImageFilter {

    private static final String e = StringDecoder.decode("",
            "");

    private Rotation2 a_10 = Rotation2.GPU_IMAGE_NO_ROTATION;
    private TextureRegion b = new TextureRegion();
    /**
     * Four texture vertices of two floats each, which is the four-vertex strip that
     * GPUImageFilter.onDraw draws.
     */
    private final float[] d = new float[8];
    private final FloatBuffer c;

    public CropRegionFilter(Context context) {
        super(context,
                StringDecoder.decode("",
                ""),
                StringDecoder.decode("",
                ""));
        // a() only writes d, so it can run before c exists, but b() has to come after the
        // allocation because it writes into c.
        a();
        c = ByteBuffer.allocateDirect(d.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b();
    }

    // Fills the texture coordinates from the region for the current orientation.
    private void a() {
        TextureRegion r = b;
        float xStart = r.left;
        float yStart = r.top;
        float xEnd = r.right;
        float yEnd = r.bottom;
        // With a region of left 0.25, top 0, right 0.75, bottom 1, the unrotated case gives 0.25,0
        // 0.75,0 0.25,1 0.75,1, which is the top edge first and then the bottom. A value with no
        // case leaves d as it was.
        switch (a_10) {
            case GPU_IMAGE_NO_ROTATION:
                d[0] = xStart;
                d[1] = yStart;
                d[2] = xEnd;
                d[3] = yStart;
                d[4] = xStart;
                d[5] = yEnd;
                d[6] = xEnd;
                d[7] = yEnd;
                break;
            // Rotated cases swap the axes and mirror x as 1 - x. With the region above, the first
            // vertex becomes (1, 0.25) and the last becomes (0, 0.75).
            case GPU_IMAGE_ROTATE_LEFT:
                d[0] = yEnd;
                d[1] = 1f - xEnd;
                d[2] = yEnd;
                d[3] = 1f - xStart;
                d[4] = yStart;
                d[5] = 1f - xEnd;
                d[6] = yStart;
                d[7] = 1f - xStart;
                break;
            case GPU_IMAGE_ROTATE_RIGHT:
                d[0] = yStart;
                d[1] = 1f - xStart;
                d[2] = yStart;
                d[3] = 1f - xEnd;
                d[4] = yEnd;
                d[5] = 1f - xStart;
                d[6] = yEnd;
                d[7] = 1f - xEnd;
                break;
            case GPU_IMAGE_FLIP_VERTICAL:
                d[0] = xStart;
                d[1] = yEnd;
                d[2] = xEnd;
                d[3] = yEnd;
                d[4] = xStart;
                d[5] = yStart;
                d[6] = xEnd;
                d[7] = yStart;
                break;
            case GPU_IMAGE_FLIP_HORIZONTAL:
                d[0] = xEnd;
                d[1] = yStart;
                d[2] = xStart;
                d[3] = yStart;
                d[4] = xEnd;
                d[5] = yEnd;
                d[6] = xStart;
                d[7] = yEnd;
                break;
            case GPU_IMAGE_ROTATE_RIGHT_FLIP_VERTICAL:
                d[0] = yStart;
                d[1] = 1f - xEnd;
                d[2] = yStart;
                d[3] = 1f - xStart;
                d[4] = yEnd;
                d[5] = 1f - xEnd;
                d[6] = yEnd;
                d[7] = 1f - xStart;
                break;
            case GPU_IMAGE_ROTATE_RIGHT_FLIP_HORIZONTAL:
                d[0] = yEnd;
                d[1] = 1f - xStart;
                d[2] = yEnd;
                d[3] = 1f - xEnd;
                d[4] = yStart;
                d[5] = 1f - xStart;
                d[6] = yStart;
                d[7] = 1f - xEnd;
                break;
            case GPU_IMAGE_ROTATE_180:
                d[0] = xEnd;
                d[1] = yEnd;
                d[2] = xStart;
                d[3] = yEnd;
                d[4] = xEnd;
                d[5] = yStart;
                d[6] = xStart;
                d[7] = yStart;
                break;
        }
    }

    /**
     * clear resets the position and limit to the full capacity before put writes all 8 floats.
     * position(0) then rewinds the buffer so GL reads it from the start.
     */
    private void b() {
        ((Buffer) c).clear();
        ((Buffer) c.put(d)).position(0);
    }

    /**
     * Keeps the region by reference and rewrites c at once rather than through the draw-task
     * queue. A null region throws NullPointerException when a() reads its fields.
     */
    public void c(TextureRegion crop) {
        b = crop;
        a();
        b();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Only the texture coordinates are swapped; the texture id and the vertex buffer pass
        // through unchanged.
        super.onDraw(textureId, cubeBuffer, c);
    }

}
