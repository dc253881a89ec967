package jp.co.cyberagent.android.gpuimage;

/**
 * A region of a texture in normalized coordinates: left a, top b, right c and bottom d; the
 * whole texture by default.
 */
public class TextureRegion {
    public float a = 0f;
    public float b = 0f;
    public float c = 1f;
    public float d = 1f;
}
