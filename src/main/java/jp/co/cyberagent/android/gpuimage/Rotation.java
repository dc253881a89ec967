package jp.co.cyberagent.android.gpuimage;

/**
 * Clockwise rotation of an image, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
