/*
 * Lists the eight orientations (rotations, flips, and two rotate-plus-flip combinations) that
 * TextureRotationFilter turns into texture coordinates.
 */
package jp.co.cyberagent.android.gpuimage;

public enum Rotation2 {
    GPU_IMAGE_NO_ROTATION,
    GPU_IMAGE_ROTATE_LEFT,
    GPU_IMAGE_ROTATE_RIGHT,
    GPU_IMAGE_FLIP_VERTICAL,
    GPU_IMAGE_FLIP_HORIZONTAL,
    GPU_IMAGE_ROTATE_RIGHT_FLIP_VERTICAL,
    GPU_IMAGE_ROTATE_RIGHT_FLIP_HORIZONTAL,
    GPU_IMAGE_ROTATE_180
}
