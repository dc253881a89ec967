package app.gl;

import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Texture coordinates for the full-screen quad of GlBuffers (top-left, top-right, bottom-left,
 * bottom-right), turned by a rotation and optionally mirrored.
 */
public final class TextureRotationUtil {

    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private TextureRotationUtil() {
    }

    /**
     * Each quarter turn moves every corner's coordinate on to the next corner clockwise.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // corners in clockwise order: top-left 0, top-right 1, bottom-right 3, bottom-left 2
        int[] clockwise = {0, 1, 3, 2};
        int steps = rotation == null ? 0 : rotation.ordinal();
        float[] result = new float[8];
        for (int i = 0; i < 4; i++) {
            int from = clockwise[i];
            int to = clockwise[(i + steps) % 4];
            result[to * 2] = TEXTURE_NO_ROTATION[from * 2];
            result[to * 2 + 1] = TEXTURE_NO_ROTATION[from * 2 + 1];
        }
        for (int i = 0; i < 4; i++) {
            if (flipHorizontal) {
                result[i * 2] = 1.0f - result[i * 2];
            }
            if (flipVertical) {
                result[i * 2 + 1] = 1.0f - result[i * 2 + 1];
            }
        }
        return result;
    }
}
