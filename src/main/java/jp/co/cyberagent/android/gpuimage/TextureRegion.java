package jp.co.cyberagent.android.gpuimage;

/**
 * A region of a texture in normalized coordinates: left, top, right and bottom; the
 * whole texture by default.
 */
public class TextureRegion {
    public float left = 0f;
    public float top = 0f;
    public float right = 1f;
    public float bottom = 1f;
}
